/*
 * Maps asset file names to display titles through a static table filled once when the class loads,
 * with lookupTitle as the only access point. Keys are exact file names, extension included, and
 * every value ends in ".txt". Several keys can yield the same title, so a title does not identify
 * a single file. Names missing from the table fall back to themselves, so the lookup always
 * returns a non-null string.
 */
package com.nordelor.cbbook;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Random;

public class BookTitleTable {
	
	// 文件名到书名的映射
	private static HashMap      titleMap = new HashMap();
	/**
	 * Runs once when the class initialises, before any lookupTitle call can reach the table, so
	 * the map is already full at the first lookup.
	 */
	static
	{
		// Matching is exact and case-sensitive: "chaojixueshen.txt" finds "超级学生.txt", while
		// "ChaoJiXueShen.txt" or "chaojixueshen" would fall through to the file-name fallback.
		titleMap.put("chaojixueshen.txt", "超级学生.txt");
		// A ".jpg" key still maps to a ".txt" title, so the extension of the returned name need
		// not match the extension of the name looked up.
		titleMap.put("xiaoyuanjuepinkuangtu.jpg", "校园绝品狂徒.txt");
		titleMap.put("xiangcunyanfu.txt", "乡村艳妇.txt");
		titleMap.put("wangyouzhitianqianxiuluo.txt", "网游之天谴修罗.txt");
		titleMap.put("wuliandianfeng.txt", "武炼巅峰.txt");
		titleMap.put("meinvqingliubu.txt", "美女请留步.txt");
		titleMap.put("fengliuhuangdi.txt", "风流皇帝秘史.txt");
		titleMap.put("shuiyuzhengfeng.txt", "英雄联盟之谁与争锋.txt");
		titleMap.put("tianjiaowushaung.txt", "天骄无双.txt");
		titleMap.put("aoshijiuchongtian.txt", "傲世九重天.txt");
		titleMap.put("xiongbamanhuang.txt", "雄霸蛮荒.txt");
		
		// The entries below continue the same table; the grouping carries no meaning for lookups,
		// since a HashMap keeps no insertion order.
		titleMap.put("shenkongtianxia.jpg", "神控天下.txt");
		titleMap.put("dazhuzai.jpg", "大主宰.txt");
		titleMap.put("dizun.txt", "帝尊.txt");
		titleMap.put("dubutianxia.txt", "独步天下.txt");
		titleMap.put("fangshu.txt", "房术.txt");
		titleMap.put("bailianchengxian.txt", "百炼成仙.txt");
		titleMap.put("wujitianxia.txt", "武极天下.txt");
		titleMap.put("xiuluowushen.txt", "绝世武神.txt");
		// This key differs from the one on the "wangyouzhitianqianxiuluo.txt" line yet maps to the
		// same title, so both names return "网游之天谴修罗.txt".
		titleMap.put("wangyouzhitinqian.txt", "网游之天谴修罗.txt");
		titleMap.put("nitian.txt", "逆天作弊器之超级游戏.txt");
		titleMap.put("zhiyerenshen.txt", "英雄联盟之职业人生.txt");
		// The same base name is mapped under both extensions: "shuiyuzhengfeng.txt" and
		// "shuiyuzhengfeng.jpg" each return "英雄联盟之谁与争锋.txt".
		titleMap.put("shuiyuzhengfeng.jpg", "英雄联盟之谁与争锋.txt");
		titleMap.put("quanzhigaoshou.txt", "全职高手.txt");
		titleMap.put("wojiaobulici.txt", "我叫布里茨.txt");
		titleMap.put("chongshengzhidawenhao.txt", "重生之大文豪.txt");
		titleMap.put("aoshushenzuo.txt", "奥术神座.txt");
		titleMap.put("dihuangzhishenyiqifei.txt", "帝凰之神医弃妃.txt");
		titleMap.put("lengwangchongfei.txt", "冷王宠妃.txt");
		titleMap.put("tijiawangfei.txt", "替嫁弃妃.txt");
		titleMap.put("huadushierchai.txt", "花都十二钗.txt");
		titleMap.put("xiaohuadetieshengaoshou.txt", "校花的贴身高手.txt");
		titleMap.put("wuni.txt", "武逆.txt");
		// As with the ".txt" entry for the same base name, this returns "武极天下.txt".
		titleMap.put("wujitianxia.jpg", "武极天下.txt");
		titleMap.put("xiaoyuanquannenggaoshou.txt", "校园全能高手.txt");
		titleMap.put("xiuzhenkuangtu.txt", "修仙狂徒.txt");
		titleMap.put("chunyanzhenxian.txt", "纯阳真仙.txt");
		titleMap.put("yuzui.txt", "余罪.txt");
		titleMap.put("huhuakuanglong.txt", "护花狂龙.txt");
		titleMap.put("dadaoduzing.txt", "大道独行.txt");
		// A second put of an existing key replaces the stored value; here the value is identical,
		// so the lookup for "shenkongtianxia.jpg" still gives "神控天下.txt".
		titleMap.put("shenkongtianxia.jpg", "神控天下.txt");
		titleMap.put("wulianxingkong.txt", "火炼星空.txt");
		titleMap.put("chongshengzhifengliurensheng.txt", "官场之风流人生.txt");
		titleMap.put("wodemeinvzongcai.txt", "我的美女总裁老婆.txt");
		titleMap.put("yingxiongjianyu.txt", "英雄监狱.txt");
		titleMap.put("zuiqiangjianshenxitong.txt", "最强剑神系统.txt");
		titleMap.put("beisongxiaochushi.txt", "北宋小厨师.txt");
		titleMap.put("binhuopohuaishen.txt", "冰火破坏神.txt");
		titleMap.put("chaojibingwang.txt", "超级兵王.txt");
		titleMap.put("dahaomeng.jpg", "大豪门.txt");
		titleMap.put("wodetieshenxiaohua.jpg", "我的贴身校花.txt");
		titleMap.put("guzhenren.jpg", "蛊真人.txt");
		titleMap.put("guandaowujiang.jpg", "官道无疆.txt");
		titleMap.put("hanyuzhitianwang.jpg", "韩娱之天王.txt");
		titleMap.put("hanyuzhidanhenbaba.jpg", "韩娱之单身爸爸.txt");
		titleMap.put("huhuagaoshou.jpg", "护花高手在都市.txt");
		titleMap.put("huhuagaoshouzaixiandai.jpg", "护花状元在现代.txt");
		titleMap.put("huidaoguoqudangmingxing.jpg", "回到过去当明星.txt");
		titleMap.put("jinshentegong.jpg", "近身特工.txt");
		titleMap.put("miaoshouxuanyi.jpg", "妙手玄医.txt");
		titleMap.put("mingchaoweijunzi.jpg", "明朝伪君子.txt");
		titleMap.put("paoniudazongshi.jpg", "泡妞大宗师.txt");
		titleMap.put("renhuang.jpg", "人皇.txt");
		titleMap.put("shenglu.jpg", "圣炉.txt");
		titleMap.put("shishangdiyi.jpg", "史上第一混乱.txt");
		titleMap.put("tezhongbingzaidushi.jpg", "特种兵在都市.txt");
		titleMap.put("tezhongjiaoshi.jpg", "特种教师.txt");
		titleMap.put("fuheidie.jpg", "天才儿子腹黑爹.txt");
		titleMap.put("fuheiniangqin.jpg", "天才儿子腹黑娘亲.txt");
		titleMap.put("wodehuxianlaopo.jpg", "我的狐仙老婆.txt");
		titleMap.put("wushenkpngjia.jpg", "武神空间.txt");
		titleMap.put("xiaoyaofangdong.jpg", "逍遥房东.txt");
		titleMap.put("guandaoyitu.jpg", "医道官途.txt");
		titleMap.put("yuxiaohuatongju.jpg", "与校花同居.txt");
		titleMap.put("zhenlingjiubian.jpg", "真灵九变.txt");
		titleMap.put("zuizhenxiangjiang.jpg", "醉枕香江.txt");
		titleMap.put("cunguantaoyanshitu.jpg", "村官桃运仕途.txt");
		titleMap.put("dushiyanyurenshen.jpg", "都市艳遇人生.txt");
		titleMap.put("fengliushenyiyanyuji.jpg", "风流神医艳遇记.txt");
		titleMap.put("mamikuaitao.jpg", "妈咪快逃，父皇杀来了.txt");
		titleMap.put("quanezhengtu.jpg", "权色征途.txt");
		titleMap.put("xiangcunlieyan.jpg", "乡村猎艳记.txt");
		titleMap.put("xiaoyaokuangshao.jpg", "逍遥狂少.txt");
		titleMap.put("yuxingdushi.jpg", "欲行都市.txt");
		titleMap.put("chuangshizhizun.jpg", "创世至尊.txt");
		titleMap.put("guoseshengxiao.jpg", "国色生枭.txt");
		titleMap.put("shouxuefeiteng.jpg", "兽血沸腾2.txt");
		titleMap.put("xuezhonghandaoxing.jpg", "雪中悍刀行.txt");
		titleMap.put("chongshengzhigangtiedaheng.jpg", "重生之钢铁大亨.txt");
		titleMap.put("guanjunhiguang.jpg", "冠军之光.txt");
		titleMap.put("qingdi.jpg", "青帝.txt");
		titleMap.put("chaojinengyuanqiangguo.jpg", "超级能源强国.txt");
		titleMap.put("conglinzhanshen.jpg", "丛林战神.txt");
		titleMap.put("daoyanzhiwang.jpg", "导演之王.txt");
		titleMap.put("fashiaoyi.jpg", "法师奥义.txt");
		titleMap.put("fengliucunguan.jpg", "风流村官.txt");
		titleMap.put("gaishizhanshen.jpg", "盖世战神.txt");
		titleMap.put("guanxian.txt", "官仙.txt");
		titleMap.put("hebiaojietongjuderizi.jpg", "和表姐同居的日子.txt");
		titleMap.put("heseshitu.jpg", "红色仕途.txt");
		titleMap.put("huidaoguoqubianchengmao.jpg", "回到过去变成猫.txt");
		titleMap.put("hundunjianshen.jpg", "混沌剑神.txt");
		titleMap.put("hunzaikangzhan.jpg", "混在抗战.txt");
		titleMap.put("jipinjiaoshi.jpg", "极品教师.txt");
		titleMap.put("jipinxiuzhenxieshao.jpg", "极品修真邪少.txt");
		titleMap.put("jipinyannei.jpg", "极品衙内.txt");
		titleMap.put("junhun.jpg", "军婚,染上惹火甜妻.txt");
		titleMap.put("meinvdechaojibaobiao.jpg", "美女的超级保镖.txt");
		titleMap.put("sanjiexuege.jpg", "三界血歌.txt");
		titleMap.put("shenmizhilv.jpg", "神秘之旅.txt");
		titleMap.put("shengxie.jpg", "升邪.txt");
		titleMap.put("shisetianxia.jpg", "食色天下.txt");
		titleMap.put("wodelaoposhixiaohua.jpg", "我老婆是校花.txt");
		titleMap.put("woyufengtian.jpg", "我欲封天.txt");
		titleMap.put("wujindantian.jpg", "无尽丹田.txt");
		titleMap.put("xianluzhengfeng.jpg", "仙路争锋.txt");
		titleMap.put("xuesemiaoyi.jpg", "血色苗裔.txt");
		titleMap.put("yijiegongfa.jpg", "异界功法推广大师.txt");
		titleMap.put("chongshengzhidufei.jpg", "重生之毒妃.txt");
		titleMap.put("shenjibaijiazi.jpg", "重生之神级败家子.txt");
		titleMap.put("yaonuerensheng.txt", "重生之妖孽人生.txt");
		// This title is also produced by "zongcaidexiaoqizi.jpg" further down, so two keys share
		// "总裁的小妻子.txt".
		titleMap.put("xiaoqizi.jpg", "总裁的小妻子.txt");
		titleMap.put("yaonuebingwang.jpg", "妖孽兵王.txt");
		titleMap.put("shaonianyixian.jpg", "少年医仙.txt");
		titleMap.put("shenyixiangshi.jpg", "神医相师.txt");
		titleMap.put("aimeigaosou.jpg", "暧昧高手.txt");
		titleMap.put("guanchangtahuayun.jpg", "官场桃花运.txt");
		titleMap.put("jianpochangqiong.jpg", "剑破苍穹.txt");
		titleMap.put("jiannicangqiong.jpg", "剑逆苍穹.txt");
		titleMap.put("juepinyixian.jpg", "绝品医仙.txt");
		titleMap.put("lianshen.jpg", "炼神.txt");
		titleMap.put("pifudenixi.jpg", "匹夫的逆袭.txt");
		titleMap.put("shenyiliuxiahui.jpg", "神医柳下惠.txt");
		titleMap.put("tuxianlu.jpg", "屠仙路.txt");
		titleMap.put("tianxiawushaung.jpg", "网游之天下无双.txt");
		titleMap.put("wodemeinvlaoshi.jpg", "我的美女老师.txt");
		titleMap.put("xiuluozhanshen.jpg", "修罗战神.txt");
		titleMap.put("datangdiyizhuang.jpg", "大唐第一庄.txt");
		titleMap.put("jingmen.jpg", "惊门.txt");
		titleMap.put("qinaishangjiangjun.jpg", "妻乃上将军.txt");
		titleMap.put("zongcaidexiaoqizi.jpg", "总裁的小妻子.txt");
		titleMap.put("shenjiyingxiong.jpg", "神级英雄.txt");
		titleMap.put("wanming.jpg", "晚明.txt");
		titleMap.put("baolinumowang.jpg", "暴力牛魔王.txt");
		titleMap.put("jipinnuxian.jpg", "极品女仙.txt");
		titleMap.put("jucongwushi.jpg", "巨虫尸巫.txt");
		titleMap.put("lingzhou.jpg", "灵舟.txt");
		titleMap.put("mojiedenuxu.jpg", "魔界的女婿.txt");
		titleMap.put("tunshicangqiong.jpg", "吞噬苍穹R.txt");
		titleMap.put("yunzhongziyijieyou.jpg", "云中子异界游.txt");
		titleMap.put("zhanlong.jpg", "斩龙.txt");
		titleMap.put("zhiyerensheng.jpg", "网游之职业人生.txt");
		titleMap.put("wangguanwudi.jpg", "城管无敌.txt");
		titleMap.put("heianxueshidai.jpg", "黑暗血时代.txt");
		titleMap.put("jipinmeinvdiguo.jpg", "极品美女帝国.txt");
		// Last entry of the main group; the two entries after it map the file names covered by the
		// existing comment.
		titleMap.put("chongshengzhichaojizhanjian.jpg", "重生之超级战舰.txt");
		// The books shipped in assets/ebooks.
		titleMap.put("shiyongshuoming.txt", "使用说明.txt");
		titleMap.put("shanjianxiaoji.txt", "山间小记.txt");
	}
	
	/**
	 * Returns the mapped title, or, for a name not in the table, the file name itself, so that
	 * unknown assets keep distinct names (their copies would otherwise overwrite each other). A
	 * null fileName yields the placeholder "未知名".
	 */
	public static String lookupTitle(String fileName)
	{
		// HashMap.get returns null both for an unknown name and for a null argument, since no null
		// key is ever put, so both cases reach the fallback below.
		String res = (String) titleMap.get(fileName);
		if(res == null)
		{
			// Worked cases: lookupTitle("dizun.txt") returns "帝尊.txt" from the table,
			// lookupTitle("other.txt") returns "other.txt" unchanged, and lookupTitle(null)
			// returns "未知名".
			res = fileName != null ? fileName : "未知名";
		}
		return res;
	}
	
	private static SparseArray  sparseStore = new SparseArray();

	static
	{
		new HashMap();
	}

	/**
	 * Seventeen label strings, each starting with the same "标签:" prefix.
	 */
	private static String[]     tagLabels   = {"标签:御姐", "标签:小姨", "标签:诱惑", "标签:萝莉", "标签:姐妹",

	"标签:母子", "标签:白领", "标签:都市", "标签:伦理", "标签:情色", "标签:官场", "标签:阴盛阳衰", "标签:绝技深喉", "标签:办公室恋情", "标签:高干", "标签:出轨", "标签:艳遇"};

	private static Random       random      = new Random();

}
