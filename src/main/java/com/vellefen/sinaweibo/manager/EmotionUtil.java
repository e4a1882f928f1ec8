/*
 * Static lookup from bracketed emotion codes such as "[哈哈]" to drawable resource ids. Class
 * initialization fills two insertion-ordered maps, one with the "_s" drawables and one with the
 * plain drawables, before any method can run. getResidFromSEmontion and getResidFromEmontion read
 * those maps directly, while getEmotionalHTML scans text with a lazily compiled pattern and swaps
 * each code found in the "_s" map for an HTML img tag. After initialization the only state that
 * changes is the cached pattern.
 */
package com.vellefen.sinaweibo.manager;

import com.vellefen.sinaweibo.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionUtil {

    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows the order of the
     * loadEmotionEntry calls; public and mutable, so callers can add to it.
     */
    public static final HashMap<String, Integer> emotionToDrawableMap = new LinkedHashMap<String, Integer>();
    /**
     * The "_s" set; the only map getEmotionalHTML consults, and the one read by
     * getResidFromSEmontion.
     */
    public static final HashMap<String, Integer> sEmotionToDrawableMap = new LinkedHashMap<String, Integer>();

    private static final HashMap<Integer, String> sDrawableToEmotionMap = new HashMap<Integer, String>();

    private static final HashMap<Integer, String> drawableToEmotionMap = new HashMap<Integer, String>();

    /**
     * Built on the first call to getEmotionPattern and reused afterwards.
     */
    private static Pattern emotionPattern;

    static {
        // Keys include the square brackets, which matches what the pattern's group() returns, so
        // lookups must use "[哈哈]" rather than "哈哈".
        loadSEmotionEntry("[呵呵]", R.drawable.hehe_s);
        loadSEmotionEntry("[嘻嘻]", R.drawable.xixi_s);
        loadSEmotionEntry("[哈哈]", R.drawable.haha_s);
        loadSEmotionEntry("[爱你]", R.drawable.aini_s);
        loadSEmotionEntry("[晕]", R.drawable.yun_s);
        loadSEmotionEntry("[泪]", R.drawable.lei_s);
        loadSEmotionEntry("[馋嘴]", R.drawable.chanzui_s);
        loadSEmotionEntry("[抓狂]", R.drawable.zhuakuang_s);
        loadSEmotionEntry("[哼]", R.drawable.heng_s);
        loadSEmotionEntry("[抱抱]", R.drawable.baobao_s);
        loadSEmotionEntry("[可爱]", R.drawable.keai_s);
        loadSEmotionEntry("[怒]", R.drawable.nu_s);
        loadSEmotionEntry("[汗]", R.drawable.han_s);
        loadSEmotionEntry("[挖鼻屎]", R.drawable.wabikong_s);
        loadSEmotionEntry("[害羞]", R.drawable.haixiu_s);
        loadSEmotionEntry("[睡觉]", R.drawable.shuijiao_s);
        loadSEmotionEntry("[钱]", R.drawable.qian_s);
        loadSEmotionEntry("[偷笑]", R.drawable.touxiao_s);
        loadSEmotionEntry("[酷]", R.drawable.ku_s);
        loadSEmotionEntry("[衰]", R.drawable.shuai2_s);
        loadSEmotionEntry("[吃惊]", R.drawable.chijing_s);
        loadSEmotionEntry("[闭嘴]", R.drawable.bizui_s);
        loadSEmotionEntry("[困]", R.drawable.kun_s);
        loadSEmotionEntry("[good]", R.drawable.good_s);
        loadSEmotionEntry("[弱]", R.drawable.ruo_s);
        loadSEmotionEntry("[ok]", R.drawable.ok_s);
        loadSEmotionEntry("[耶]", R.drawable.ye_s);
        loadSEmotionEntry("[花心]", R.drawable.huaxin_s);
        loadSEmotionEntry("[鼓掌]", R.drawable.guzhang_s);
        loadSEmotionEntry("[失望]", R.drawable.shiwang_s);
        loadSEmotionEntry("[思考]", R.drawable.sikao_s);
        loadSEmotionEntry("[生病]", R.drawable.shengbing_s);
        loadSEmotionEntry("[亲亲]", R.drawable.qinqin_s);
        loadSEmotionEntry("[怒骂]", R.drawable.numa_s);
        loadSEmotionEntry("[吐]", R.drawable.tu_s);
        loadSEmotionEntry("[可怜]", R.drawable.kelian_s);
        loadSEmotionEntry("[打哈欠]", R.drawable.dahaqi_s);
        loadSEmotionEntry("[顶]", R.drawable.ding_s);
        loadSEmotionEntry("[疑问]", R.drawable.yiwen_s);
        loadSEmotionEntry("[嘘]", R.drawable.xu_s);
        loadSEmotionEntry("[懒得理你]", R.drawable.landelini_s);
        loadSEmotionEntry("[太开心]", R.drawable.taikaixin_s);
        loadSEmotionEntry("[鄙视]", R.drawable.bishi_s);
        loadSEmotionEntry("[委屈]", R.drawable.weiqu_s);
        loadSEmotionEntry("[爱心传递]", R.drawable.aixinchuandi_s);
        loadSEmotionEntry("[温暖帽子]", R.drawable.wennuanmaozi_s);
        loadSEmotionEntry("[手套]", R.drawable.shoutao_s);
        loadSEmotionEntry("[威武]", R.drawable.weiwu_s);
        loadSEmotionEntry("[围脖]", R.drawable.weibo_s);
        loadSEmotionEntry("[帅]", R.drawable.shuai_s);
        loadSEmotionEntry("[雪]", R.drawable.xue_s);
        loadSEmotionEntry("[奥特曼]", R.drawable.aoteman_s);
        loadSEmotionEntry("[织]", R.drawable.zhi_s);
        loadSEmotionEntry("[围观]", R.drawable.weiguan_s);
        loadSEmotionEntry("[蜡烛]", R.drawable.lazhu_s);
        loadSEmotionEntry("[小丑]", R.drawable.xiaochou_s);
        loadSEmotionEntry("[囧]", R.drawable.jiong_s);
        loadSEmotionEntry("[orz]", R.drawable.orz_s);
        loadSEmotionEntry("[火鸡]", R.drawable.huoji_s);
        loadSEmotionEntry("[手纸]", R.drawable.shouzhi_s);
        loadSEmotionEntry("[巧克力]", R.drawable.qiaokeli_s);
        loadSEmotionEntry("[帽子]", R.drawable.maozi_s);
        loadSEmotionEntry("[哨子]", R.drawable.shaozi_s);
        loadSEmotionEntry("[风扇]", R.drawable.fengshan_s);
        loadSEmotionEntry("[小章鱼]", R.drawable.vellefen_s);

        // Same codes as above with the plain drawables; the first two are registered in the
        // opposite order, so this map iterates "[嘻嘻]" before "[呵呵]".
        loadEmotionEntry("[嘻嘻]", R.drawable.xixi);
        loadEmotionEntry("[呵呵]", R.drawable.hehe);
        loadEmotionEntry("[哈哈]", R.drawable.haha);
        loadEmotionEntry("[爱你]", R.drawable.aini);
        loadEmotionEntry("[晕]", R.drawable.yun);
        loadEmotionEntry("[泪]", R.drawable.lei);
        loadEmotionEntry("[馋嘴]", R.drawable.chanzui);
        loadEmotionEntry("[抓狂]", R.drawable.zhuakuang);
        loadEmotionEntry("[哼]", R.drawable.heng);
        loadEmotionEntry("[抱抱]", R.drawable.baobao);
        loadEmotionEntry("[可爱]", R.drawable.keai);
        loadEmotionEntry("[怒]", R.drawable.nu);
        loadEmotionEntry("[汗]", R.drawable.han);
        loadEmotionEntry("[挖鼻屎]", R.drawable.wabikong);
        loadEmotionEntry("[害羞]", R.drawable.haixiu);
        loadEmotionEntry("[睡觉]", R.drawable.shuijiao);
        loadEmotionEntry("[钱]", R.drawable.qian);
        loadEmotionEntry("[偷笑]", R.drawable.touxiao);
        loadEmotionEntry("[酷]", R.drawable.ku);
        loadEmotionEntry("[衰]", R.drawable.shuai2);
        loadEmotionEntry("[吃惊]", R.drawable.chijing);
        loadEmotionEntry("[闭嘴]", R.drawable.bizui);
        loadEmotionEntry("[困]", R.drawable.kun);
        loadEmotionEntry("[good]", R.drawable.good);
        loadEmotionEntry("[弱]", R.drawable.ruo);
        loadEmotionEntry("[ok]", R.drawable.ok);
        loadEmotionEntry("[耶]", R.drawable.ye);
        loadEmotionEntry("[花心]", R.drawable.huaxin);
        loadEmotionEntry("[鼓掌]", R.drawable.guzhang);
        loadEmotionEntry("[失望]", R.drawable.shiwang);
        loadEmotionEntry("[思考]", R.drawable.sikao);
        loadEmotionEntry("[生病]", R.drawable.shengbing);
        loadEmotionEntry("[亲亲]", R.drawable.qinqin);
        loadEmotionEntry("[怒骂]", R.drawable.numa);
        loadEmotionEntry("[吐]", R.drawable.tu);
        loadEmotionEntry("[可怜]", R.drawable.kelian);
        loadEmotionEntry("[打哈欠]", R.drawable.dahaqi);
        loadEmotionEntry("[顶]", R.drawable.ding);
        loadEmotionEntry("[疑问]", R.drawable.yiwen);
        loadEmotionEntry("[嘘]", R.drawable.xu);
        loadEmotionEntry("[懒得理你]", R.drawable.landelini);
        loadEmotionEntry("[太开心]", R.drawable.taikaixin);
        loadEmotionEntry("[鄙视]", R.drawable.bishi);
        loadEmotionEntry("[委屈]", R.drawable.weiqu);
        loadEmotionEntry("[爱心传递]", R.drawable.aixinchuandi);
        loadEmotionEntry("[温暖帽子]", R.drawable.wennuanmaozi);
        loadEmotionEntry("[手套]", R.drawable.shoutao);
        loadEmotionEntry("[威武]", R.drawable.weiwu);
        loadEmotionEntry("[围脖]", R.drawable.weibo);
        loadEmotionEntry("[帅]", R.drawable.shuai);
        loadEmotionEntry("[雪]", R.drawable.xue);
        loadEmotionEntry("[奥特曼]", R.drawable.aoteman);
        loadEmotionEntry("[织]", R.drawable.zhi);
        loadEmotionEntry("[围观]", R.drawable.weiguan);
        loadEmotionEntry("[蜡烛]", R.drawable.lazhu);
        loadEmotionEntry("[小丑]", R.drawable.xiaochou);
        loadEmotionEntry("[囧]", R.drawable.jiong);
        loadEmotionEntry("[orz]", R.drawable.orz);
        loadEmotionEntry("[火鸡]", R.drawable.huoji);
        loadEmotionEntry("[手纸]", R.drawable.shouzhi);
        loadEmotionEntry("[巧克力]", R.drawable.qiaokeli);
        loadEmotionEntry("[帽子]", R.drawable.maozi);
        loadEmotionEntry("[哨子]", R.drawable.shaozi);
        loadEmotionEntry("[风扇]", R.drawable.fengshan);
        loadEmotionEntry("[小章鱼]", R.drawable.vellefen);

    }

    /**
     * The first id registered for a code wins; registering the same code again is a no-op, for
     * both this and loadEmotionEntry.
     */
    private static void loadSEmotionEntry(String value, int id) {
        if (!sEmotionToDrawableMap.containsKey(value)) {
            sEmotionToDrawableMap.put(value, id);
        }
    }

    private static void loadEmotionEntry(String value, int id) {
        if (!emotionToDrawableMap.containsKey(value)) {
            emotionToDrawableMap.put(value, id);
        }
    }

    /**
     * The map returns null for an unregistered code and unboxing it to int throws
     * NullPointerException, so callers must pass a registered key.
     */
    public static int getResidFromSEmontion(String value) {
        return sEmotionToDrawableMap.get(value);
    }

    /**
     * Same unboxing rule as getResidFromSEmontion, but against the plain drawable map.
     */
    public static int getResidFromEmontion(String value) {
        return emotionToDrawableMap.get(value);
    }

    /**
     * Example: "hi[哈哈]" becomes "hi<img src=\"N\" />", where N is the decimal value of
     * R.drawable.haha_s; codes not in the "_s" map, such as "[abc]", are left as written. oriText
     * must not be null.
     */
    public static String getEmotionalHTML(String oriText) {
        String replacedText = oriText;
        Matcher emotionMatcher = getEmotionPattern().matcher(replacedText);
        // Caps the loop at length + 1 passes; every match spans at least three characters, so find
        // runs out first and the else-branch break ends the loop. An empty string takes one pass
        // and returns "".
        int emotionCount = replacedText.length();
        while (emotionCount-- >= 0) {
            // The matcher keeps scanning the original string, since Strings are immutable, so the
            // replacements below never shift its positions.
            if (emotionMatcher.find()) {
                String key = emotionMatcher.group();
                HashMap<String, Integer> map = sEmotionToDrawableMap;
                if (map.containsKey(key)) {
                    String reg = "<img src=\"" + map.get(key) + "\" />";
                    // String.replace swaps every occurrence, so when a repeated code is found
                    // again later there is nothing left to replace and the text stays the same.
                    replacedText = replacedText.replace(key, reg);
                }
            } else {
                break;
            }
        }
        return replacedText;
    }

    /**
     * The lazy \S+? stops at the first closing bracket, so "[a][b]" gives two matches; whitespace
     * inside brackets prevents a match, so "[a b]" is left as it is.
     */
    private static Pattern getEmotionPattern() {
        if (emotionPattern == null) {
            emotionPattern = Pattern.compile("\\[(\\S+?)\\]");
        }
        return emotionPattern;
    }
}
