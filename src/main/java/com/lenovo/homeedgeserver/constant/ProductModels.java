/*
 * Recognizes the two built-in products, first by product name and then by model string. Each check
 * compares the given string case-insensitively against a fixed constant.
 */
package com.lenovo.homeedgeserver.constant;

/**
 * 内置Product name
 */
public class ProductModels {
    public static final String PRODUCT_LENOVO_SMART_STORAGE_MINI5 = "LenovoPC";
    public static final String PRODUCT_LENOVO_SMART_STORAGE_SMB = "LenovoSMB";

    /**
     * Returns false for null, since equalsIgnoreCase is called on the constant and accepts a null
     * argument. "lenovopc" matches.
     */
    public static boolean isProductMINI5(String productName) {
        return PRODUCT_LENOVO_SMART_STORAGE_MINI5.equalsIgnoreCase(productName);
    }

    public static boolean isProductSMB(String productName) {
        return PRODUCT_LENOVO_SMART_STORAGE_SMB.equalsIgnoreCase(productName);
    }

    /**
     * Model strings are checked separately from product names, so a device may need both tests.
     */
    public static final String MODEL_MINI5 = "LPC-STD";
    public static final String MODEL_NOTEBOOK = "LPC-SMB";

    public static boolean isModelMINI5(String modelName) {
        return MODEL_MINI5.equalsIgnoreCase(modelName);
    }

    /**
     * Compares against MODEL_NOTEBOOK, whose value is "LPC-SMB".
     */
    public static boolean isModelSMB(String modelName) {
        return MODEL_NOTEBOOK.equalsIgnoreCase(modelName);
    }
}
