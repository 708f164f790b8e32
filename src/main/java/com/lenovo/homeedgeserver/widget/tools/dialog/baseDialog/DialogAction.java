package com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog;

/**
 * 对话框操作类型
 */
public enum DialogAction {
    /**
     * Each value is passed as the which argument of the button and content callbacks.
     */
    POSITIVE,//正面按钮，通常为确定
    NEUTRAL,//中性按钮，通常为更多、可选等
    NEGATIVE,//负面按钮，通常为取消或者返回
    CONTENT//内容区域
}
