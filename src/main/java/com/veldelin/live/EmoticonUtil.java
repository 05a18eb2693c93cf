/*
 * Turns bracketed emoticon codes such as "[/e_005]" inside text into image spans, and builds the
 * paged catalogue of those emoticons for a picker. The single shared instance holds three things:
 * the catalogue list, a map from code to drawable name, and the list of pages. ParseData, reached
 * through getFileText, fills all three once. Both getExpressionString overloads look codes up in
 * the map, so they replace nothing until that has run. One overload sizes images from a dimension
 * resource and scans recursively; the other scales bitmaps to a font size and reuses them through
 * a caller-supplied cache. clearList empties the lists so the next getFileText rebuilds them.
 */
package com.veldelin.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.AppLog;
import com.im.bean.ChatEmoji;
import com.im.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances come only from getInstance, so every caller shares the same catalogue, map and pages.
 */
public class EmoticonUtil {
    /**
     * Maps a bracketed code to its drawable name, e.g. "[/e_005]" to "e_005". It is empty until
     * ParseData runs, and until then both dealExpression methods skip every match.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    /**
     * Ordered catalogue, holding 102 entries (e_000 to e_101) after getChatEmojiList; ParseData
     * treats a size of zero as the signal to rebuild everything.
     */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    /**
     * Pages of exactly 31 entries each, the last padded with blank ChatEmoji; public so the picker
     * reads it directly.
     */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private EmoticonUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static EmoticonUtil getInstance() {
        if (instance == null) {
            instance = new EmoticonUtil();
        }
        return instance;
    }

    /**
     * 解析字符串中的图片文字并转化为表情
     */
    public SpannableString getExpressionString(Context context, String str) {
        // Null input yields an empty SpannableString instead of an exception.
        if (str == null) {
            str = "";
            return new SpannableString(str);
        }
        SpannableString spannableString = new SpannableString(str);
        // Matches a '[' followed by one or more non-']' characters up to the first ']'; in
        // "hi[/e_001]x" it matches "[/e_001]" at 2 to 10, and "[abc]" also matches but has no map
        // entry, so it stays text.
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE); // [.*?] 边界匹配

        try {
            // Scanning starts at offset 0; on an exception the message is logged and the string is
            // returned with whatever spans were set before the failure.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }


    /**
     * Variant for chat display: images are scaled from fontSize, and emojiCache is owned by the
     * caller so bitmaps survive across calls.
     */
    public SpannableString getExpressionString(Context context, float fontSize, String str, SparseArray<Bitmap> emojiCache) {
        if (str == null) {
            str = "";
            return new SpannableString(str);
        }
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE); // [.*?] 边界匹配

        try {
            // Unlike the other overload, any exception here replaces the whole result with an
            // empty string instead of keeping partial spans.
            spannableString = dealExpression(context, fontSize, spannableString, sinaPatten, emojiCache);
        } catch (Exception e) {
            e.printStackTrace();
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    /**
     * 向edittext添加表情文字
     */
    public SpannableString addFace(Context context, float fontSize, int imgId, String spannableString) {
        // Stays null for null or empty input, so callers get null rather than an empty spannable.
        SpannableString spannable = null;
        if (!TextUtils.isEmpty(spannableString)) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), imgId, null);
            if(drawable != null){
                // Square bounds of fontSize pixels, truncated to int; 42.7f gives 42 by 42.
                drawable.setBounds(0, 0, (int) fontSize, (int) fontSize);
            }
            ImageSpan span = new CenteredImageSpan(drawable);
            spannable = new SpannableString(spannableString);
            // The span covers the whole string, so the code is drawn as one image while the
            // underlying text remains the code itself.
            spannable.setSpan(span, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;

    }

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    private void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) throws Exception {
        // Each call replaces at most one emoticon, then recurses from that emoticon's end and
        // breaks. For "[/e_001][/e_002]", the first call spans 0 to 8 and recurses with start 8.
        // That call's fresh matcher skips the match at 0 and spans 8 to 16, and since 16 equals
        // the length it stops. Recursion depth therefore grows with the number of emoticons
        // replaced.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Needed because each recursive call builds a new matcher that scans again from offset
            // 0, so earlier matches must be skipped by position.
            if (matcher.start() < start) {
                continue;
            }
            String value = emojiMap.get(key);
            // Unknown codes keep their plain text and the search moves to the next match in this
            // same call.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The drawable is resolved by name at run time; 0 means the package has no drawable of
            // that name.
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName()); // 通过上面匹配得到的字符串来生成图片资源id
            if (resId == 0) {
                continue;
            }
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
            if (drawable != null) {
                // Width and height both come from R.dimen.dp36, independent of any font size.
                drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp36), context.getResources().getDimensionPixelSize(R.dimen.dp36));
            }
            ImageSpan imageSpan = new ImageSpan(drawable);
            // Equals matcher.end(), since key is the whole matched text.
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // When the match ends at the last character there is nothing left to scan, so no
            // deeper call is made.
            if (end < spannableString.length()) {  // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, end);
            }
            // Stops this frame once the recursive call has handled the rest of the string, so
            // later matches are not processed twice.
            break;
        }
    }

    private SpannableString dealExpression(Context context, float fontSize, SpannableString spannableString, Pattern patten, SparseArray<Bitmap> emojiCache) throws Exception {
        // Single pass: every match is handled in one loop, with no recursion and no start offset.
        Matcher matcher = patten.matcher(spannableString);
        Bitmap emojiBitmap;

        while (matcher.find()) {
            String key = matcher.group();

            String value = emojiMap.get(key);
            AppLog.d("emojiMap.get(key)", "key = " + key + ", value = " + value);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName()); // 通过上面匹配得到的字符串来生成图片资源id
            if (resId == 0) {
                continue;
            }
            AppLog.d("emojiCache", "hashcode = " + emojiCache.hashCode());

            // Presence is tested with indexOfKey; bitmaps stored here are shared by every span
            // built from the same cache.
            if (emojiCache.indexOfKey(resId) >= 0) {
                emojiBitmap = emojiCache.get(resId);
            } else {
                Bitmap emojiBitmapTemp = BitmapFactory.decodeResource(context.getResources(), resId, null);
                // Side length is fontSize times 1.3, truncated; fontSize 40 gives 52 by 52 pixels.
                // A fontSize below about 0.77 truncates to 0, which makes createScaledBitmap
                // throw, and the caller then returns an empty string.
                emojiBitmap = Bitmap.createScaledBitmap(emojiBitmapTemp, (int) (fontSize * 1.3), (int) (fontSize * 1.3), true);
                // The unscaled decode is freed right away; only the scaled copy is kept in the
                // cache. At the decoded size the scaling returns the decode itself, which stays.
                if (emojiBitmap != emojiBitmapTemp) {
                    emojiBitmapTemp.recycle();
                }
                // Keyed by resource id, not by font size, so a cache reused with a different
                // fontSize returns bitmaps at the size of the first call that stored them.
                emojiCache.put(resId, emojiBitmap);
            }
            ImageSpan imageSpan = new ImageSpan(context, emojiBitmap);
            // Covers exactly the matched code, from matcher.start() to matcher.end().
            spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Public entry that fills the catalogue, map and pages; repeat calls do nothing while the
     * catalogue is non-empty.
     */
    public void getFileText() {
        ParseData();
    }

    /**
     * 把图片名与正则表达做了映射表
     */
    private void ParseData() {
        try {
            // The rebuild runs only when the catalogue is empty, i.e. on the first call or after
            // clearList.
            if (emojis.size() <= 0) {
                emojis = getChatEmojiList();
                emojiMap = getEmojiMap();
                int pageCount;
                // Ceiling division by the page size of 31: 102 % 31 is 9, so pageCount is 102 / 31
                // + 1 = 4.
                if (emojis.size() % 31 > 0) {
                    pageCount = emojis.size() / 31 + 1;
                } else {
                    pageCount = emojis.size() / 31;
                }
                // Pages are added only to an empty list, so a second fill cannot append duplicate
                // pages.
                if (emojiLists.isEmpty()) {
                    for (int i = 0; i < pageCount; i++) {
                        emojiLists.add(getData(i));
                    }
                }
            }
        } catch (Exception e) {
            // An exception here is only printed, leaving whatever fields were already assigned in
            // place.
            e.printStackTrace();
        }
    }


    /**
     * 每一页显示的表情
     */
    private List<ChatEmoji> getData(int page) {
        // Page p covers catalogue indices p*31 to p*31+30. For page 3 of 102 entries, start is 93
        // and end 124, clamped to 102, giving 9 real entries.
        int startIndex = page * 31;
        int endIndex = startIndex + 31;

        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(startIndex, endIndex));
        // Pads with blank ChatEmoji from the no-argument constructor, so every page has exactly 31
        // cells; page 3 gets 22 blanks.
        if (list.size() < 31) {
            for (int i = list.size(); i < 31; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        return list;
    }

    /**
     * emojiMap is not cleared here; ParseData replaces it on the next getFileText.
     */
    public void clearList() {
        emojiLists.clear();
        emojis.clear();
    }

    // 表情对应的资源文件和字符
    private List<ChatEmoji> getChatEmojiList() {
        // Replaces the field directly, and ParseData then assigns the returned list back to the
        // same field.
        emojis = new ArrayList<ChatEmoji>();
        ChatEmoji emojEntry;
        // Each entry pairs a drawable id, the bracketed code "[/" + name + "]", and the drawable
        // name that getIdentifier later resolves.
        emojEntry = new ChatEmoji(R.drawable.e_000, "[/e_000]", "e_000");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_001, "[/e_001]", "e_001");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_002, "[/e_002]", "e_002");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_003, "[/e_003]", "e_003");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_004, "[/e_004]", "e_004");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_005, "[/e_005]", "e_005");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_006, "[/e_006]", "e_006");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_007, "[/e_007]", "e_007");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_008, "[/e_008]", "e_008");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_009, "[/e_009]", "e_009");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_010, "[/e_010]", "e_010");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_011, "[/e_011]", "e_011");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_012, "[/e_012]", "e_012");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_013, "[/e_013]", "e_013");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_014, "[/e_014]", "e_014");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_015, "[/e_015]", "e_015");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_016, "[/e_016]", "e_016");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_017, "[/e_017]", "e_017");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_018, "[/e_018]", "e_018");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_019, "[/e_019]", "e_019");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_020, "[/e_020]", "e_020");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_021, "[/e_021]", "e_021");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_022, "[/e_022]", "e_022");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_023, "[/e_023]", "e_023");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_024, "[/e_024]", "e_024");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_025, "[/e_025]", "e_025");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_026, "[/e_026]", "e_026");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_027, "[/e_027]", "e_027");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_028, "[/e_028]", "e_028");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_029, "[/e_029]", "e_029");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_030, "[/e_030]", "e_030");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_031, "[/e_031]", "e_031");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_032, "[/e_032]", "e_032");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_033, "[/e_033]", "e_033");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_034, "[/e_034]", "e_034");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_035, "[/e_035]", "e_035");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_036, "[/e_036]", "e_036");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_037, "[/e_037]", "e_037");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_038, "[/e_038]", "e_038");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_039, "[/e_039]", "e_039");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_040, "[/e_040]", "e_040");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_041, "[/e_041]", "e_041");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_042, "[/e_042]", "e_042");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_043, "[/e_043]", "e_043");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_044, "[/e_044]", "e_044");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_045, "[/e_045]", "e_045");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_046, "[/e_046]", "e_046");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_047, "[/e_047]", "e_047");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_048, "[/e_048]", "e_048");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_049, "[/e_049]", "e_049");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_050, "[/e_050]", "e_050");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_051, "[/e_051]", "e_051");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_052, "[/e_052]", "e_052");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_053, "[/e_053]", "e_053");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_054, "[/e_054]", "e_054");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_055, "[/e_055]", "e_055");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_056, "[/e_056]", "e_056");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_057, "[/e_057]", "e_057");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_058, "[/e_058]", "e_058");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_059, "[/e_059]", "e_059");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_060, "[/e_060]", "e_060");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_061, "[/e_061]", "e_061");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_062, "[/e_062]", "e_062");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_063, "[/e_063]", "e_063");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_064, "[/e_064]", "e_064");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_065, "[/e_065]", "e_065");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_066, "[/e_066]", "e_066");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_067, "[/e_067]", "e_067");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_068, "[/e_068]", "e_068");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_069, "[/e_069]", "e_069");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_070, "[/e_070]", "e_070");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_071, "[/e_071]", "e_071");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_072, "[/e_072]", "e_072");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_073, "[/e_073]", "e_073");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_074, "[/e_074]", "e_074");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_075, "[/e_075]", "e_075");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_076, "[/e_076]", "e_076");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_077, "[/e_077]", "e_077");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_078, "[/e_078]", "e_078");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_079, "[/e_079]", "e_079");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_080, "[/e_080]", "e_080");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_081, "[/e_081]", "e_081");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_082, "[/e_082]", "e_082");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_083, "[/e_083]", "e_083");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_084, "[/e_084]", "e_084");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_085, "[/e_085]", "e_085");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_086, "[/e_086]", "e_086");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_087, "[/e_087]", "e_087");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_088, "[/e_088]", "e_088");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_089, "[/e_089]", "e_089");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_090, "[/e_090]", "e_090");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_091, "[/e_091]", "e_091");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_092, "[/e_092]", "e_092");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_093, "[/e_093]", "e_093");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_094, "[/e_094]", "e_094");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_095, "[/e_095]", "e_095");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_096, "[/e_096]", "e_096");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_097, "[/e_097]", "e_097");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_098, "[/e_098]", "e_098");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_099, "[/e_099]", "e_099");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_100, "[/e_100]", "e_100");
        emojis.add(emojEntry);
        emojEntry = new ChatEmoji(R.drawable.e_101, "[/e_101]", "e_101");
        emojis.add(emojEntry);
        // The same list object that was assigned to the field, now holding e_000 through e_101 in
        // order.
        return emojis;
    }

    /**
     * 把集合数组变为 HashMap
     */
    private HashMap<String, String> getEmojiMap() {
        // Reads the field emojis, so it must run after getChatEmojiList has filled it, which is
        // the order ParseData uses; a repeated code would keep the later entry's name.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < emojis.size(); i++) {
            ChatEmoji emoji = emojis.get(i);
            hashMap.put(emoji.getCharacter(), emoji.getFaceName());
        }
        return hashMap;
    }


    /**
     * Set once by getInstance and then held for the life of the process.
     */
    private static EmoticonUtil instance;


}
