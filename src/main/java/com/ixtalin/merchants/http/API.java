/*
 * Holds the service addresses as static Strings. Each YZS endpoint is BASE with its flag code
 * appended, so YZS0001 ends in FLAG=YZS0001, and the two news entries are built on NEWS the same
 * way. The concatenations run once, when the class is initialized.
 */
package com.ixtalin.merchants.http;

public class API {
    /**
     * NEWS and BASE must stay above the fields built from them, because Java rejects a static
     * initializer that reads a later static field by simple name.
     */
    public static String NEWS = "http://phone.news.example/";

    /**
     * The fields are public and not final, so code can reassign them at runtime; reassigning BASE
     * afterwards does not change the endpoint strings already concatenated from it.
     */
    public static String BASE = "http://www.merchants.example/PublicAPI?FLAG=";
    public static String FILE_DOWNLOAD = "http://mss.merchants.example:8080/mss-fileservice/xload/download/mongo/";//下载
    public static String FILE_UPLOAD = "http://mss.merchants.example:8080/mss-fileservice/xload/upload/mongo/msspt";//上传
    public static String MER_MGR = "http://mss.merchants.example:8080/investment/#/login/";//招商管理首页地址
    public static String MYMER = "http://mss.merchants.example:8080/tenant/#/login/";//我的商户

    public static String YZS0001 = BASE + "YZS0001";//1.登录
    public static String YZS0002 = BASE + "YZS0002";//2.登出
    public static String YZS0003 = BASE + "YZS0003";//3.忘记密码

    public static String YZS0004 = BASE + "YZS0004";//4.改密
    public static String YZS0005 = BASE + "YZS0005";//5.注册
    public static String YZS0006 = BASE + "YZS0006";//6.个人信息

    public static String YZS0007 = BASE + "YZS0007";//7.修改个人信息
    public static String YZS0008 = BASE + "YZS0008";//8.企业信息
    public static String YZS0009 = BASE + "YZS0009";//9.修改企业信息

    public static String YZS301 = BASE + "YZS301";//10.意向创建
    public static String YZS302 = BASE + "YZS302";//11.意向更新
    public static String YZS303 = BASE + "YZS303";//12.意向删除
    public static String YZS305 = BASE + "YZS305";//13.获取意向列表
    public static String YZS306 = BASE + "YZS306";//14.意向查看明细

    public static String YZS401 = BASE + "YZS401";//15.品牌查询
    public static String YZS402 = BASE + "YZS402";//16.品牌关注
    public static String YZS403 = BASE + "YZS403";//17.品牌列表
    public static String YZS404 = BASE + "YZS404";//18.品牌明细

    public static String YZS501 = BASE + "YZS501";//19.商铺明细
    public static String YZS502 = BASE + "YZS502";//20.走访商铺
    public static String YZS503 = BASE + "YZS503";//21.商铺列表
    public static String YZS504 = BASE + "YZS504";//22.商铺筛选
    public static String YZS505 = BASE + "YZS505";//23.商铺搜索
    public static String YZS506 = BASE + "YZS506";//24.楼层列表
    public static String YZS507 = BASE + "YZS507";//25.商铺状态查询
    public static String YZS508 = BASE + "YZS508";//26.获取商铺筛选项(商圈、品牌级别、品牌系列、品牌类型)
    /**
     * 取消关注（商铺、商圈、座商）
     */
    public static String YZS509 = BASE + "YZS509";//取消关注
    public static String YZS510 = BASE + "YZS510";//27.获取商铺筛选项(品牌、业态、楼层、租金)

    public static String YZS601 = BASE + "YZS601";//28.获取字典表
    public static String YZS602 = BASE + "YZS602";//29.获取版本

    public static String YZS901 = BASE + "YZS901";//被关注的信息列表

    /**
     * NEWSLIST already carries a query string, so an extra parameter has to be joined with an
     * ampersand; NEWSDETAIL has no query string.
     */
    public static String NEWSLIST = NEWS + "newslist12.ashx?type=zspt";//新闻列表
    public static String NEWSDETAIL = NEWS + "newsview.ashx";//新闻详情

}
