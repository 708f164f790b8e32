package com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog;

/**
 * 对话框输入类型
 */
public enum DialogInputType {
    //普通输入
    NORMAL,
    //验证码
    PIN,
    //密码
    PASSWORD
}
