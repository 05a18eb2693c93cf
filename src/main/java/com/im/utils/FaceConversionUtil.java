/*
 * Turns emoji codes in message text into image spans and splits the emoji panel into pages.
 * getFileText must run first: it fills emojiMap from the fixed table in getChatEmojiList and
 * splits that table into the pages in emojiLists. Until then every lookup in getResId misses and
 * text comes back without images. Both getExpressionString overloads scan for bracketed runs, ask
 * getResId for a drawable id by face name, and cover each matched code with an ImageSpan; unknown
 * codes stay as text. All this state lives in one lazily created instance shared by every caller.
 */
package com.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.veldelin.cus.zcjy01.R;
import com.im.bean.ChatEmoji;
import com.im.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的"[/e_NNN]"换成表情图片；表情面板按每页31个分页
 */
public class FaceConversionUtil {
    /**
     * getFileText uses this size to count pages, and getData pads each page to exactly this many
     * entries.
     */
    private static final int PAGE_SIZE = 31;
    /**
     * Created on the first getInstance call and never replaced, so the loaded table is shared by
     * all callers.
     */
    private static FaceConversionUtil mFaceConversionUtil;
    // 表情文字 -> 表情资源名
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    /**
     * Holds the table from getChatEmojiList once loaded; while it is non-empty, getFileText skips
     * reloading.
     */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    // 分页后的表情
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    public static FaceConversionUtil getInstance() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 解析字符串中的表情文字并转化为表情，图片大小为 dp36
     */
    public SpannableString getExpressionString(Context context, String str) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        // The pattern only finds candidates such as "[/e_005]" or "[hello]". Whether a match
        // becomes an image is decided by the emojiMap lookup in getResId, so ordinary bracketed
        // text is left untouched.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        // This overload uses one pixel size, taken from the dp36 dimension, for every emoji,
        // whatever the text size.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp36);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            // A zero id means the code is not in emojiMap or no drawable of that name exists; the
            // match is skipped and stays visible as text.
            int resId = getResId(context, matcher.group());
            if (resId == 0) {
                continue;
            }
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
            if (drawable == null) {
                continue;
            }
            // ImageSpan draws the drawable within its bounds, so it is first given a square of
            // size pixels.
            drawable.setBounds(0, 0, size, size);
            // The span covers exactly the matched code, e.g. "[/e_005]" starting at index 4 covers
            // 4 to 12.
            spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 解析字符串中的表情文字并转化为表情，图片大小为字号的1.3倍；emojiCache 按资源ID缓存图片，可为null(不缓存)
     */
    public SpannableString getExpressionString(Context context, float fontSize, String str, ArrayMap<Integer, Drawable> emojiCache) {
        if (str == null) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(str);
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannableString);
        // The image edge is 1.3 times the font size in pixels, truncated: a fontSize of 40 gives
        // 52, and 15 gives 19 (19.5 truncated).
        int size = (int) (fontSize * 1.3);
        while (matcher.find()) {
            int resId = getResId(context, matcher.group());
            if (resId == 0) {
                continue;
            }
            // The cache is keyed by resource id only, and a cached drawable keeps the bounds from
            // the call that first loaded it. One cache map should therefore only be shared by
            // calls that use the same fontSize.
            Drawable drawable = emojiCache != null ? emojiCache.get(resId) : null;
            if (drawable == null) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
                if (drawable == null) {
                    continue;
                }
                drawable.setBounds(0, 0, size, size);
                if (emojiCache != null) {
                    // Only freshly loaded drawables are stored. The same Drawable instance is then
                    // handed to every ImageSpan for that id, in this string and in later ones.
                    emojiCache.put(resId, drawable);
                }
            }
            spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 向输入框添加表情：整段文字显示为一个表情图片，大小为字号
     */
    public SpannableString addFace(Context context, float fontSize, int imgId, String spannableString) {
        // An empty or null text gives null here, not an empty SpannableString as
        // getExpressionString does.
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), imgId, null);
        if (drawable != null) {
            // The square edge is fontSize truncated to whole pixels, e.g. 42.7 becomes 42.
            drawable.setBounds(0, 0, (int) fontSize, (int) fontSize);
        }
        SpannableString spannable = new SpannableString(spannableString);
        // The span runs over the whole string, so all of the passed text shows as one image;
        // callers pass just the emoji code.
        spannable.setSpan(new CenteredImageSpan(drawable), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // 表情文字对应的资源ID，未知的表情为0
    private int getResId(Context context, String key) {
        // emojiMap is only filled by getFileText, so before that runs every key misses here.
        String faceName = emojiMap.get(key);
        if (TextUtils.isEmpty(faceName)) {
            return 0;
        }
        // The id is resolved from the face name at run time, not taken from the ChatEmoji entry,
        // so a face name must equal the drawable's resource name. getIdentifier returns 0 when
        // nothing matches.
        return context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
    }

    /**
     * 加载表情数据(只在表情列表为空时加载)
     */
    public void getFileText() {
        // Makes repeated calls cheap. After clearList empties emojis, the next call reloads
        // everything.
        if (emojis.size() > 0) {
            return;
        }
        emojis = getChatEmojiList();
        emojiMap.clear();
        for (ChatEmoji emoji : emojis) {
            // Keys are the bracketed codes, e.g. "[/e_000]" maps to "e_000"; a duplicated code
            // would keep the later face name.
            emojiMap.put(emoji.getCharacter(), emoji.getFaceName());
        }
        emojiLists.clear();
        // Ceiling division: the 102 table entries give (102 + 30) / 31 = 4 pages, and an empty
        // table gives 0 pages.
        int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            emojiLists.add(getData(i));
        }
    }

    /**
     * 每一页的表情，最后一页不足31个时用空表情补齐
     */
    private List<ChatEmoji> getData(int page) {
        int startIndex = page * PAGE_SIZE;
        int endIndex = Math.min(startIndex + PAGE_SIZE, emojis.size());
        // The subList is copied into a new list so the padding below never writes into emojis. For
        // page 3, start is 93 and end is min(124, 102) = 102, so the page holds 9 real entries.
        List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(startIndex, endIndex));
        // Blank ChatEmoji entries fill each page up to 31, e.g. 22 blanks on page 3, so every page
        // has the same size.
        while (list.size() < PAGE_SIZE) {
            list.add(new ChatEmoji());
        }
        return list;
    }

    /**
     * 清空表情列表(表情文字的映射保留，已发送的表情仍能显示)
     */
    public void clearList() {
        // Both lists are emptied in place, so a panel holding emojiLists sees it empty until
        // getFileText runs again.
        emojiLists.clear();
        emojis.clear();
    }

    // 表情对应的资源文件和字符
    private List<ChatEmoji> getChatEmojiList() {
        // Order here is panel order: entry n lands on page n / 31 at slot n % 31, so e_040 sits on
        // page 1, slot 9. A new entry needs a drawable whose resource name matches its face name,
        // because getResId looks images up by that name.
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        emojis.add(new ChatEmoji(R.drawable.e_000, "[/e_000]", "e_000"));
        emojis.add(new ChatEmoji(R.drawable.e_001, "[/e_001]", "e_001"));
        emojis.add(new ChatEmoji(R.drawable.e_002, "[/e_002]", "e_002"));
        emojis.add(new ChatEmoji(R.drawable.e_003, "[/e_003]", "e_003"));
        emojis.add(new ChatEmoji(R.drawable.e_004, "[/e_004]", "e_004"));
        emojis.add(new ChatEmoji(R.drawable.e_005, "[/e_005]", "e_005"));
        emojis.add(new ChatEmoji(R.drawable.e_006, "[/e_006]", "e_006"));
        emojis.add(new ChatEmoji(R.drawable.e_007, "[/e_007]", "e_007"));
        emojis.add(new ChatEmoji(R.drawable.e_008, "[/e_008]", "e_008"));
        emojis.add(new ChatEmoji(R.drawable.e_009, "[/e_009]", "e_009"));
        emojis.add(new ChatEmoji(R.drawable.e_010, "[/e_010]", "e_010"));
        emojis.add(new ChatEmoji(R.drawable.e_011, "[/e_011]", "e_011"));
        emojis.add(new ChatEmoji(R.drawable.e_012, "[/e_012]", "e_012"));
        emojis.add(new ChatEmoji(R.drawable.e_013, "[/e_013]", "e_013"));
        emojis.add(new ChatEmoji(R.drawable.e_014, "[/e_014]", "e_014"));
        emojis.add(new ChatEmoji(R.drawable.e_015, "[/e_015]", "e_015"));
        emojis.add(new ChatEmoji(R.drawable.e_016, "[/e_016]", "e_016"));
        emojis.add(new ChatEmoji(R.drawable.e_017, "[/e_017]", "e_017"));
        emojis.add(new ChatEmoji(R.drawable.e_018, "[/e_018]", "e_018"));
        emojis.add(new ChatEmoji(R.drawable.e_019, "[/e_019]", "e_019"));
        emojis.add(new ChatEmoji(R.drawable.e_020, "[/e_020]", "e_020"));
        emojis.add(new ChatEmoji(R.drawable.e_021, "[/e_021]", "e_021"));
        emojis.add(new ChatEmoji(R.drawable.e_022, "[/e_022]", "e_022"));
        emojis.add(new ChatEmoji(R.drawable.e_023, "[/e_023]", "e_023"));
        emojis.add(new ChatEmoji(R.drawable.e_024, "[/e_024]", "e_024"));
        emojis.add(new ChatEmoji(R.drawable.e_025, "[/e_025]", "e_025"));
        emojis.add(new ChatEmoji(R.drawable.e_026, "[/e_026]", "e_026"));
        emojis.add(new ChatEmoji(R.drawable.e_027, "[/e_027]", "e_027"));
        emojis.add(new ChatEmoji(R.drawable.e_028, "[/e_028]", "e_028"));
        emojis.add(new ChatEmoji(R.drawable.e_029, "[/e_029]", "e_029"));
        emojis.add(new ChatEmoji(R.drawable.e_030, "[/e_030]", "e_030"));
        emojis.add(new ChatEmoji(R.drawable.e_031, "[/e_031]", "e_031"));
        emojis.add(new ChatEmoji(R.drawable.e_032, "[/e_032]", "e_032"));
        emojis.add(new ChatEmoji(R.drawable.e_033, "[/e_033]", "e_033"));
        emojis.add(new ChatEmoji(R.drawable.e_034, "[/e_034]", "e_034"));
        emojis.add(new ChatEmoji(R.drawable.e_035, "[/e_035]", "e_035"));
        emojis.add(new ChatEmoji(R.drawable.e_036, "[/e_036]", "e_036"));
        emojis.add(new ChatEmoji(R.drawable.e_037, "[/e_037]", "e_037"));
        emojis.add(new ChatEmoji(R.drawable.e_038, "[/e_038]", "e_038"));
        emojis.add(new ChatEmoji(R.drawable.e_039, "[/e_039]", "e_039"));
        emojis.add(new ChatEmoji(R.drawable.e_040, "[/e_040]", "e_040"));
        emojis.add(new ChatEmoji(R.drawable.e_041, "[/e_041]", "e_041"));
        emojis.add(new ChatEmoji(R.drawable.e_042, "[/e_042]", "e_042"));
        emojis.add(new ChatEmoji(R.drawable.e_043, "[/e_043]", "e_043"));
        emojis.add(new ChatEmoji(R.drawable.e_044, "[/e_044]", "e_044"));
        emojis.add(new ChatEmoji(R.drawable.e_045, "[/e_045]", "e_045"));
        emojis.add(new ChatEmoji(R.drawable.e_046, "[/e_046]", "e_046"));
        emojis.add(new ChatEmoji(R.drawable.e_047, "[/e_047]", "e_047"));
        emojis.add(new ChatEmoji(R.drawable.e_048, "[/e_048]", "e_048"));
        emojis.add(new ChatEmoji(R.drawable.e_049, "[/e_049]", "e_049"));
        emojis.add(new ChatEmoji(R.drawable.e_050, "[/e_050]", "e_050"));
        emojis.add(new ChatEmoji(R.drawable.e_051, "[/e_051]", "e_051"));
        emojis.add(new ChatEmoji(R.drawable.e_052, "[/e_052]", "e_052"));
        emojis.add(new ChatEmoji(R.drawable.e_053, "[/e_053]", "e_053"));
        emojis.add(new ChatEmoji(R.drawable.e_054, "[/e_054]", "e_054"));
        emojis.add(new ChatEmoji(R.drawable.e_055, "[/e_055]", "e_055"));
        emojis.add(new ChatEmoji(R.drawable.e_056, "[/e_056]", "e_056"));
        emojis.add(new ChatEmoji(R.drawable.e_057, "[/e_057]", "e_057"));
        emojis.add(new ChatEmoji(R.drawable.e_058, "[/e_058]", "e_058"));
        emojis.add(new ChatEmoji(R.drawable.e_059, "[/e_059]", "e_059"));
        emojis.add(new ChatEmoji(R.drawable.e_060, "[/e_060]", "e_060"));
        emojis.add(new ChatEmoji(R.drawable.e_061, "[/e_061]", "e_061"));
        emojis.add(new ChatEmoji(R.drawable.e_062, "[/e_062]", "e_062"));
        emojis.add(new ChatEmoji(R.drawable.e_063, "[/e_063]", "e_063"));
        emojis.add(new ChatEmoji(R.drawable.e_064, "[/e_064]", "e_064"));
        emojis.add(new ChatEmoji(R.drawable.e_065, "[/e_065]", "e_065"));
        emojis.add(new ChatEmoji(R.drawable.e_066, "[/e_066]", "e_066"));
        emojis.add(new ChatEmoji(R.drawable.e_067, "[/e_067]", "e_067"));
        emojis.add(new ChatEmoji(R.drawable.e_068, "[/e_068]", "e_068"));
        emojis.add(new ChatEmoji(R.drawable.e_069, "[/e_069]", "e_069"));
        emojis.add(new ChatEmoji(R.drawable.e_070, "[/e_070]", "e_070"));
        emojis.add(new ChatEmoji(R.drawable.e_071, "[/e_071]", "e_071"));
        emojis.add(new ChatEmoji(R.drawable.e_072, "[/e_072]", "e_072"));
        emojis.add(new ChatEmoji(R.drawable.e_073, "[/e_073]", "e_073"));
        emojis.add(new ChatEmoji(R.drawable.e_074, "[/e_074]", "e_074"));
        emojis.add(new ChatEmoji(R.drawable.e_075, "[/e_075]", "e_075"));
        emojis.add(new ChatEmoji(R.drawable.e_076, "[/e_076]", "e_076"));
        emojis.add(new ChatEmoji(R.drawable.e_077, "[/e_077]", "e_077"));
        emojis.add(new ChatEmoji(R.drawable.e_078, "[/e_078]", "e_078"));
        emojis.add(new ChatEmoji(R.drawable.e_079, "[/e_079]", "e_079"));
        emojis.add(new ChatEmoji(R.drawable.e_080, "[/e_080]", "e_080"));
        emojis.add(new ChatEmoji(R.drawable.e_081, "[/e_081]", "e_081"));
        emojis.add(new ChatEmoji(R.drawable.e_082, "[/e_082]", "e_082"));
        emojis.add(new ChatEmoji(R.drawable.e_083, "[/e_083]", "e_083"));
        emojis.add(new ChatEmoji(R.drawable.e_084, "[/e_084]", "e_084"));
        emojis.add(new ChatEmoji(R.drawable.e_085, "[/e_085]", "e_085"));
        emojis.add(new ChatEmoji(R.drawable.e_086, "[/e_086]", "e_086"));
        emojis.add(new ChatEmoji(R.drawable.e_087, "[/e_087]", "e_087"));
        emojis.add(new ChatEmoji(R.drawable.e_088, "[/e_088]", "e_088"));
        emojis.add(new ChatEmoji(R.drawable.e_089, "[/e_089]", "e_089"));
        emojis.add(new ChatEmoji(R.drawable.e_090, "[/e_090]", "e_090"));
        emojis.add(new ChatEmoji(R.drawable.e_091, "[/e_091]", "e_091"));
        emojis.add(new ChatEmoji(R.drawable.e_092, "[/e_092]", "e_092"));
        emojis.add(new ChatEmoji(R.drawable.e_093, "[/e_093]", "e_093"));
        emojis.add(new ChatEmoji(R.drawable.e_094, "[/e_094]", "e_094"));
        emojis.add(new ChatEmoji(R.drawable.e_095, "[/e_095]", "e_095"));
        emojis.add(new ChatEmoji(R.drawable.e_096, "[/e_096]", "e_096"));
        emojis.add(new ChatEmoji(R.drawable.e_097, "[/e_097]", "e_097"));
        emojis.add(new ChatEmoji(R.drawable.e_098, "[/e_098]", "e_098"));
        emojis.add(new ChatEmoji(R.drawable.e_099, "[/e_099]", "e_099"));
        emojis.add(new ChatEmoji(R.drawable.e_100, "[/e_100]", "e_100"));
        emojis.add(new ChatEmoji(R.drawable.e_101, "[/e_101]", "e_101"));
        // The table holds 102 entries, e_000 through e_101.
        return emojis;
    }
}
