/*
 * Small string helpers: one appends a trailing space to a non-empty name, and the other turns a
 * server error code into a user-facing Chinese message.
 */
package com.pelvinix.um.utils;

public class StringUtils {

    /**
     * Returns the name followed by one space, so "Li" gives "Li ". Null or "" gives an empty
     * string, so the result can be concatenated without a null check and without a stray space.
     */
    public static String getStringNull(String name){
        String str="";
        if(name!=null&&!"".equals(name)){
            str=name+" ";
        }
        return str;
    }
    /**
     *
     * @param errCode
     *            错误代码
     * @return 错误信息
     */
    public static String getErrCode(String errCode) {
        String errCodeStr = "";
        // Calling equals on the literal means a null errCode raises no exception. Null matches no
        // branch and gets the generic failure message.
        if ("1001".equals(errCode)) {
            errCodeStr = "系统错误!";
        } else if ("1002".equals(errCode)) {
            errCodeStr = "参数空值!";
        } else if ("1003".equals(errCode)) {
            errCodeStr = "此用户还没有注册!";
        } else if ("1004".equals(errCode)) {
            errCodeStr = "亲，密码不对啊!";
        } else if ("1005".equals(errCode)) {
            errCodeStr = "手机号码格式错误!";
        } else if ("1006".equals(errCode)) {
            errCodeStr = "亲，这个手机号码已注册过了哦~";
        } else if ("1007".equals(errCode)) {
            errCodeStr = "验证码发送失败咯!";
        } else if ("1008".equals(errCode)) {
            errCodeStr = "亲，你的验证码不对哦!";
        } else if ("1009".equals(errCode)) {
            errCodeStr = "亲，您的验证码已失效!";
        } else if ("1010".equals(errCode)) {
            errCodeStr = "轮播图类型错误!";
        } else if ("1011".equals(errCode)) {
            errCodeStr = "完了，Hash错误!";
        } else if ("1012".equals(errCode)) {
            errCodeStr = "亲，您的应用是最新版本哦!";
        } else if ("1013".equals(errCode)) {
            errCodeStr = "不好意思，DB数据缺失!";
        } else if ("1014".equals(errCode)) {
            errCodeStr = "当前订单已经评价过了!";
        } else if ("1015".equals(errCode)) {
            errCodeStr = "当前订单已经不存在!";
        } else if ("1016".equals(errCode)) {
            errCodeStr = "当前订单状态不可修改!";
        } else if ("1017".equals(errCode)) {
            errCodeStr = "邮箱格式错误!";
        } else if ("1018".equals(errCode)) {
            errCodeStr = "QQ格式错误!";
        } else if ("1019".equals(errCode)) {
            errCodeStr = "二维码已绑定，不要重复操作!";
        } else if ("1020".equals(errCode)) {
            errCodeStr = "邮编格式错误!";
        } else {
            errCodeStr = "失败!";
        }
        return errCodeStr;
    }
}
