/*
 * Integer codes shared across the app, such as message or request types for login, device and
 * model actions, command-list refreshes, groups and invites. The values are not all distinct:
 * LOVELIFT and INITMODEL are both 10, MACOPE and DOSWITCHK are both 16, LOVESPACE and FILLIST are
 * both 17. Code that switches on these values treats each pair as a single case. Check for
 * collisions before adding or changing a value.
 */
package com.dev.intelligentfurnituremanager.util;

/**
 * 常量
 *
 */
public class ConstantValues {
    /**
     * Codes above the small sequential range (555, 666, 122, 211, 221) are kept apart from it.
     */
    public final static int ALLCOMMANDS=666;//指令集删除修改刷新
    public final static int GETALL=555;//重新获得所有命令

    public final static int LOGINTYPE=3;//登录
    public final static int REGISTERTYPE=4;//注册
    public final static int LINKXIAOK=5;//连接小k
    public final static int LOVELINKCLICK=6;//连接点击
    public final static int ALTERUSER=7;//修改用户
    public final static int MODELADD=8;//加入模型
    public final static int LOOKFORMAC=9;//模型查设备
    public final static int LOVELIFT=10; //正在连接提示
    public final static int INITMODEL=10;//初始化一个模型
    public final static int LOOKFORMODELALL=11;//查询所有模型
    public final static int NEWMACDETAIL=12;//查询新增设备详情
    public final static int DELETEMODEL=13;//删除模型
    public final static int DELETEMACH=14;//删除设备
    public final static int UPDEV=15;//修改设备
    public final static int MACOPE=16;//设备操作
    public final static int LOVESPACE=17;//连接空间

    public final static int DOSWITCHK=16;//执行开关k的动作
    public final static int FILLIST=17;//过滤列表

    public final static int COMMANDOVER=18;//刷新命令列表
    public final static int REMOVEDEVTIMER=19;//删除设备定时
    public final static int COMMANDADD=20;

    public final static int AGREE=21;

    public final static int GROUPADD=22;
    public final static int GROUPREMOVE=23;
    public final static int BINDROBOT=122;
    public final static int LISTMSG=24;
    public final static int REMSG=25;
    public final static int CHARACTER=26;
    public final static int SENDINFO=30;
    public final static int DELLOVEKJ=32;
    public final static int ADDMEMORIAL=33;//加入纪念品
    public final static int THESAURULIST=34;//获取词库列表
    public final static int REFUSE=211;
    public final static int INVITE=221;
    public final static int UPDATECOMMOND=38;
}
