/*
 * Turns whiteboard drawing messages in JSON into History objects and pulls object ids out of
 * delete commands. parHistory dispatches on stype. Pen messages become a pen History directly.
 * Whiteboard and PPT messages go through getHistory, which rescales every point from the sender's
 * geo_w × geo_h canvas to the local view size. Malformed input gives null from parHistory and 0
 * from parseDeleteObj.
 */
package com.veldelin.live;

import com.veldelin.simpleness.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static History parHistory(int viewHeight, int viewWidth, JSONObject jsonObject){
        History history = null;
        // A missing stype becomes -1 and returns null before anything else is read.
        int sType = jsonObject.optInt("stype", -1);
        if (sType == -1) {
            return null;
        }
        try {
            switch (sType) {
            case History.TYPE_PEN:
                //    "pen_id": 39,
                //    "pen_color": -65536,
                //    "pen_linewidth": 0
                int pen_id = jsonObject.getInt("pen_id");
                int pen_color = jsonObject.getInt("pen_color");
                int pen_linewidth = jsonObject.getInt("pen_linewidth");
                long src = jsonObject.getLong("src");
                // pen_id becomes the History id, and src is also passed into the Pen.
                history = new History(pen_id, new Pen(pen_color, pen_linewidth, src));
                break;
            case History.TYPE_WB:
                history = getHistory(false, jsonObject, viewHeight, viewWidth);
                break;
            case History.TYPE_PPT:
                history = getHistory(true, jsonObject, viewHeight, viewWidth);
                break;
            // An unknown stype leaves history null, and the check below returns it without reading
            // src.
            default:
                break;
            }
            if (history == null) {
                return history;
            }
            // src is read again once the record is built; if it is absent, getInt throws and the
            // whole result becomes null.
            history.setSrcId(jsonObject.getInt("src"));
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("parHistory", "json格式错误！！！");
            return null;
        }
        return history;
    }

    /**
     * JSONObject中的操作历史<br>
     * {<br>
     * &emsp;&emsp;&emsp;&emsp;"geo_h": 576,<br>
     * &emsp;&emsp;&emsp;&emsp;"geo_w": 1024,<br>
     * &emsp;&emsp;&emsp;&emsp;"obj_id": 149,<br>
     * &emsp;&emsp;&emsp;&emsp;"points": [<br>
     * &emsp;&emsp;&emsp;&emsp;&emsp;&emsp;{"x": 347,<br>
     * &emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;"y": 282},<br>
     * &emsp;&emsp;&emsp;&emsp;&emsp;&emsp;{"x": 381,<br>
     * &emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;"y": 302}<br>
     * &emsp;&emsp;&emsp;&emsp;],<br>
     * &emsp;&emsp;&emsp;&emsp;"page_id": 243,<br>
     * &emsp;&emsp;&emsp;&emsp;"src": 412,<br>
     * &emsp;&emsp;&emsp;&emsp;"stype": 2<br>
     * }<br>
     * 
     * @param jsonObject
     * @return 坐标点按view宽高缩放后的History
     */
    private static History getHistory(boolean isPPT, JSONObject jsonObject, int viewHeight, int viewWidth)
            throws JSONException {
        History history = null;
        // geo_h and geo_w are read as ints but held as floats, so the scale division below is done
        // in floating point. For example, a view 1152 high with geo_h 576 gives hScale 2.0.
        float operationHeight = jsonObject.getInt("geo_h");
        float operationWidth = jsonObject.getInt("geo_w");
        float hScale = viewHeight * 1.0f / operationHeight;
        float widthScale = viewWidth * 1.0f / operationWidth;
        int obj_id = jsonObject.getInt("obj_id");
        int page_id = jsonObject.getInt("page_id");
        JSONArray pointArray = jsonObject.getJSONArray("points");
        if (pointArray != null) {
            List<Point> points = new ArrayList<Point>();
            for (int i = 0; i < pointArray.length(); i++) {
                Point point = new Point();
                //    "x": 16,
                //    "y": 17
                //先除以geo_h&geo_w，再乘以原视频操作view的宽和高
                point.x = (int) (pointArray.getJSONObject(i).getInt("x") * widthScale);
                point.y = (int) (pointArray.getJSONObject(i).getInt("y") * hScale);
                points.add(point);
            }
            // PPT strokes also need doc_idx; if it is absent, the JSONException propagates to
            // parHistory, which then returns null.
            if (isPPT) {
                history = new History(obj_id, jsonObject.getLong("doc_idx"), page_id, new HistoryPath(points));
            } else {
                history = new History(obj_id, page_id, new HistoryPath(points));
            }
        }
        return history;
    }

    /**
     * 解析:{"cmd": 71,<br>
     * "obj_id": 436}<br>
     * 
     * @param content
     * @return obj_id
     */
    public static int parseDeleteObj(String content) {
        // 0 is the result whenever the content cannot be parsed or lacks obj_id, so it cannot be
        // told apart from a real id of 0.
        int obj_id = 0;
        try {
            JSONObject object = new JSONObject(content);
            obj_id = object.getInt("obj_id");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.e("parseDeleteObj", "json格式错误！！！-->content = " + content);
        }
        return obj_id;
    }
}
