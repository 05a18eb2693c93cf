/*
 * The exams endpoints of the backend stand-in (see Backend): exam papers with categories, paper detail, exam
 * records (create, open, answer, submit, score from the answer key, result and analysis), the exercise and exam
 * lists, and question banks with practice per question.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Exams {

    static final String[] TYPE_NAMES = {"", "单选题", "多选题", "是非题", "填空题", "问答题", "完形填空题", "综合题"};
    static final String[] TYPE_KEYS = {"", "choice", "multichoice", "truefalse", "blank", "questionanswer", "cloze",
            "complex"};

    static void register(final Backend b) {
        final Store store = b.store;

        // TestPaperListActivity: papers filtered by subject, category (or its parent) and name, paged; the tree
        b.route("www", "/ajax/wap/exampaper/list", req -> {
            String query = req.params.getOrDefault("queryName", "");
            String subjectId = req.params.getOrDefault("subjectId", "");
            String categoryId = req.params.getOrDefault("categoryId", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : store.table("examPapers")) {
                JsonObject p = e.getAsJsonObject();
                String cat = p.get("categoryId").getAsString();
                JsonObject c = store.find("paperCategories", "id", cat);
                boolean inCategory = categoryId.isEmpty() || cat.equals(categoryId)
                        || (c != null && c.get("parentId").getAsString().equals(categoryId));
                if ((subjectId.isEmpty() || p.get("subjectId").getAsString().equals(subjectId)) && inCategory
                        && p.get("name").getAsString().contains(query)) {
                    JsonObject item = new JsonObject();
                    item.add("id", p.get("id"));
                    item.add("name", p.get("name"));
                    item.addProperty("photoUrl", "");
                    item.add("price", p.get("price"));
                    item.addProperty("questionCount", questions(store, "paperId", p.get("id").getAsInt()).size());
                    found.add(item);
                }
            }
            JsonObject r = ok();
            r.add("paperDTOs", list(page(found, req.intParam("start", 0), req.intParam("limit", 12))));
            r.add("categoryList", list(categories(store, "0")));
            return Backend.Response.json(r);
        });

        // PaperDetailActivity: the paper, and what its button does for this user (1 buy, 2 answer, 3 result)
        b.route("www", "/ajax/wap/exampaper/detail", req -> {
            JsonObject p = store.find("examPapers", "id", req.param("exampaperId"));
            if (p == null) {
                return Backend.Response.json(fail("试卷不存在"));
            }
            int paperId = p.get("id").getAsInt();
            JsonObject open = req.user == null ? null : record(store, req.user, paperId, "unsubmit");
            JsonObject done = req.user == null ? null : record(store, req.user, paperId, "submit");
            if (open == null && done == null && req.user != null && p.get("price").getAsDouble() > 0
                    && canAnswer(store, req.user, p)) {
                // a bought paper is answered in a record of its own (the app creates records only for free ones)
                open = newRecord(store, req.user, paperId, 2);
            }
            JsonObject r = ok();
            r.addProperty("viewType", !canAnswer(store, req.user, p) ? 1 : open == null && done != null ? 3 : 2);
            r.addProperty("examRecordId", open == null ? 0 : open.get("id").getAsInt());
            r.addProperty("submittedExamRecordId", done == null ? 0 : done.get("id").getAsInt());
            r.addProperty("id", paperId);
            List<JsonObject> qs = questions(store, "paperId", paperId);
            JsonObject result = new JsonObject();
            result.addProperty("id", paperId);
            result.add("name", p.get("name"));
            result.add("price", p.get("price"));
            result.add("introduce", p.get("introduce"));
            result.add("orgName", p.get("orgName"));
            result.add("orgId", p.get("orgId"));
            result.add("subjectId", p.get("subjectId"));
            result.add("totalTime", p.get("examLength"));
            result.addProperty("questionCount", qs.size());
            result.addProperty("totalScore", totalScore(qs));
            JsonArray types = new JsonArray();
            for (int t = 1; t < TYPE_NAMES.length; t++) {
                if (!ofType(qs, t).isEmpty()) {
                    types.add(t);
                }
            }
            result.add("topicTypes", list(types));
            result.add("tag_list", list(p.getAsJsonArray("tags")));
            r.add("result", result);
            return Backend.Response.json(r);
        });

        // PaperDetailActivity: the record a free (or bought) paper is answered in
        b.route("www", "/ajax/wap/exampaper/createExamRecord", req -> {
            JsonObject p = store.find("examPapers", "id", req.param("examPaperId"));
            if (req.user == null) {
                return Backend.Response.json(fail("请先登录"));
            }
            if (p == null || !canAnswer(store, req.user, p)) {
                return Backend.Response.json(fail("请先购买试卷"));
            }
            JsonObject rec = record(store, req.user, p.get("id").getAsInt(), "unsubmit");
            if (rec == null) {
                rec = newRecord(store, req.user, p.get("id").getAsInt(), 2);
            }
            JsonObject r = ok();
            JsonObject result = new JsonObject();
            result.add("id", rec.get("id"));
            r.add("result", result);
            return Backend.Response.json(r);
        });

        // CourseDetailCourseContentListFragment: a test or exercise lesson (types 7/8) opens a record of its paper
        b.route("www", "/myExamAndTest.do", req -> {
            JsonObject test = store.find("courseTests", "coursecontentId", req.param("coursecontentId"));
            if (req.user == null || test == null) {
                return Backend.Response.json(fail(req.user == null ? "请先登录" : "获取练习/测验参数失败，请重试！"));
            }
            boolean exercise = test.get("isExercise").getAsBoolean();
            JsonObject rec = record(store, req.user, test.get("paperId").getAsInt(), "unsubmit");
            if (rec == null) {
                rec = newRecord(store, req.user, test.get("paperId").getAsInt(), exercise ? 1 : 2);
            }
            JsonObject r = ok();
            r.addProperty("isExercise", exercise);
            r.add("examId", rec.get("id"));
            r.add("courseTestRecordId", test.get("id"));
            return Backend.Response.json(r);
        });

        b.route("www", "/exam/appExamPaper.do", req -> {
            String action = req.params.getOrDefault("action", "");
            if (req.user == null) {
                return Backend.Response.json(fail("该用户已登出，请重新登录！"));
            }
            if (action.equals("getExamRecordList")) {
                return Backend.Response.json(recordList(store, req));
            }
            if (action.equals("analyseQuestion")) {
                return bank(store, req);
            }
            JsonObject rec;
            if (req.param("recordId") == null && req.param("paperId") != null) {
                int paperId = req.intParam("paperId", 0);
                rec = record(store, req.user, paperId, null);
                if (rec == null && store.find("examPapers", "id", paperId) != null) {
                    rec = newRecord(store, req.user, paperId, req.intParam("paperType", 1) == 3 ? 1 : 2);
                }
            } else {
                rec = store.find("examRecords", "id", req.intParam("recordId", 0));
            }
            if (rec == null || rec.get("accountId").getAsInt() != req.user.get("id").getAsInt()) {
                return Backend.Response.json(fail("考试记录不存在"));
            }
            JsonObject p = store.find("examPapers", "id", rec.get("paperId").getAsInt());
            List<JsonObject> qs = questions(store, "paperId", p.get("id").getAsInt());
            boolean submitted = rec.get("status").getAsString().equals("submit");
            switch (action) {
            case "getExamPaperDetail":
                return Backend.Response.json(examDetail(p, rec, qs));
            case "updateInfoForAppTest":
                if (!rec.has("startTime")) {
                    rec.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
                }
                return Backend.Response.json(ok());
            case "getExamPaper": {
                if (submitted) {
                    return Backend.Response.json(fail("试卷已提交"));
                }
                if (!rec.has("startTime")) {
                    rec.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
                }
                JsonObject r = ok();
                r.add("id", rec.get("id"));
                r.add("startTime", rec.get("startTime"));
                r.add("examLength", p.get("examLength"));
                r.add("autoSubmit", p.get("autoSubmit"));
                r.add("examPaperNamId", p.get("id"));
                r.add("examPaperName", p.get("name"));
                r.add("accountId", rec.get("accountId"));
                r.add("result", list(bigQuestions(qs, null, false)));
                return Backend.Response.json(r);
            }
            case "submitPaper": {
                if (req.param("answers") == null) {
                    // a course test announces its start here before the answers come
                    if (!rec.has("startTime")) {
                        rec.addProperty("startTime", req.params.getOrDefault("startTime",
                                String.valueOf(System.currentTimeMillis())));
                    }
                    return Backend.Response.json(ok());
                }
                if (submitted) {
                    return Backend.Response.json(fail("试卷已提交"));
                }
                JsonObject answers = new JsonObject();
                for (JsonElement e : JsonParser.parseString(req.param("answers")).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    answers.addProperty(a.get("answerSlotId").getAsString(), a.get("answer").getAsString());
                }
                rec.add("answers", answers);
                rec.addProperty("status", "submit");
                rec.addProperty("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                return Backend.Response.json(ok());
            }
            case "getResultAnalysis":
                return Backend.Response.json(submitted ? result(rec, qs) : fail("试卷还没有提交"));
            case "getPaperAnalysis": {
                if (!submitted) {
                    return Backend.Response.json(fail("试卷还没有提交"));
                }
                JsonObject r = ok();
                r.add("id", rec.get("id"));
                r.add("examPaperNamId", p.get("id"));
                r.add("examPaperName", p.get("name"));
                r.add("result", list(bigQuestions(qs, rec.getAsJsonObject("answers"), true)));
                return Backend.Response.json(r);
            }
            default:
                return null;
            }
        });

        b.route("www", "/exam/appQuestionBank.do", req -> bank(store, req));
    }

    /** Question banks; also the per-question check of a practice (appExamPaper.do?action=analyseQuestion). */
    private static Backend.Response bank(Store store, Backend.Request req) {
        String action = req.params.getOrDefault("action", "");
        if (req.user == null) {
            return Backend.Response.json(fail("该用户已登出，请重新登录！"));
        }
        if (action.equals("getQuestionBankList")) {
            JsonArray mine = new JsonArray();
            for (JsonElement e : store.table("questionBanks")) {
                if (e.getAsJsonObject().getAsJsonArray("accountIds").contains(req.user.get("id"))) {
                    mine.add(bankInfo(store, req.user, e.getAsJsonObject()));
                }
            }
            JsonObject r = ok();
            r.add("result", list(page(mine, req.intParam("start", 0), req.intParam("limit", 12))));
            return Backend.Response.json(r);
        }
        JsonObject bank = store.find("questionBanks", "distributeId", req.param("distributeId"));
        if (bank == null || !bank.getAsJsonArray("accountIds").contains(req.user.get("id"))) {
            return Backend.Response.json(fail("题库不存在"));
        }
        List<JsonObject> qs = questions(store, "bankId", bank.get("distributeId").getAsInt());
        JsonObject progress = progress(store, req.user, bank);
        switch (action) {
        case "getQuestionBank": {
            JsonArray types = new JsonArray();
            for (int t = 1; t < TYPE_NAMES.length; t++) {
                if (!ofType(qs, t).isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", t);
                    item.addProperty("name", TYPE_NAMES[t]);
                    item.addProperty("totalCount", ofType(qs, t).size());
                    types.add(item);
                }
            }
            JsonObject r = ok();
            r.add("bankInfo", bankInfo(store, req.user, bank));
            r.add("questionInfo", list(types));
            return Backend.Response.json(r);
        }
        case "getBankQuestions": {
            List<JsonObject> chosen = new ArrayList<JsonObject>();
            for (JsonElement e : JsonParser.parseString(req.param("topicJson")).getAsJsonArray()) {
                List<JsonObject> some = ofType(qs, e.getAsJsonObject().get("type").getAsInt());
                chosen.addAll(some.subList(0, Math.min(some.size(), e.getAsJsonObject().get("count").getAsInt())));
            }
            JsonObject r = ok();
            r.add("questions", list(bigQuestions(chosen, null, true)));
            return Backend.Response.json(r);
        }
        case "beginPractice":
            progress.addProperty("practiceCount", progress.get("practiceCount").getAsInt() + 1);
            return Backend.Response.json(ok());
        case "analyseQuestion": {
            boolean right = true;
            for (JsonElement e : JsonParser.parseString(req.param("answers")).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject q = store.find("examQuestions", "id", a.get("questionId").getAsInt());
                boolean answerRight = q != null && same(q.get("answer").getAsString(), a.get("answer").getAsString());
                right &= answerRight;
                JsonArray done = progress.getAsJsonArray("done");
                JsonArray wrong = progress.getAsJsonArray("wrong");
                if (!done.contains(a.get("questionId"))) {
                    done.add(a.get("questionId"));
                }
                wrong.remove(a.get("questionId"));
                if (!answerRight) {
                    wrong.add(a.get("questionId"));
                }
            }
            JsonObject r = ok();
            r.addProperty("isRight", right);
            return Backend.Response.json(r);
        }
        default:
            return null;
        }
    }

    /** ExamAndExerFragment: this user's records of one type, optionally by state, paged */
    private static JsonObject recordList(Store store, Backend.Request req) {
        String state = req.params.getOrDefault("examStatus", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : store.table("examRecords")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("accountId").getAsInt() == req.user.get("id").getAsInt()
                    && rec.get("type").getAsString().equals(req.params.getOrDefault("type", "1"))
                    && (state.isEmpty() || rec.get("status").getAsString().equals(state))) {
                JsonObject p = store.find("examPapers", "id", rec.get("paperId").getAsInt());
                JsonObject item = new JsonObject();
                item.add("examPaperId", p.get("id"));
                item.add("examPaperName", p.get("name"));
                item.add("examRecordId", rec.get("id"));
                item.add("examStatus", rec.get("status"));
                item.add("orgName", p.get("orgName"));
                item.addProperty("openTime", rec.has("openTime") ? rec.get("openTime").getAsString() : "");
                item.addProperty("submitTime", rec.has("submitTime") ? rec.get("submitTime").getAsString() : "");
                found.add(item);
            }
        }
        JsonObject r = ok();
        r.add("result", list(page(found, req.intParam("start", 0), req.intParam("limit", 12))));
        return r;
    }

    /** ExamDetailsActivity: count and score per question type (-1 for a type the paper lacks) */
    private static JsonObject examDetail(JsonObject p, JsonObject rec, List<JsonObject> qs) {
        JsonObject r = ok();
        r.addProperty("status", rec.get("status").getAsString().equals("submit") ? "submit" : "norecord");
        r.add("recordId", rec.get("id"));
        JsonObject result = new JsonObject();
        result.add("name", p.get("name"));
        result.add("description", p.get("introduce"));
        result.addProperty("totalScore", totalScore(qs));
        result.add("examLength", p.get("examLength"));
        for (int t = 1; t < TYPE_KEYS.length; t++) {
            List<JsonObject> some = ofType(qs, t);
            result.addProperty(TYPE_KEYS[t] + "Count", some.isEmpty() ? -1 : some.size());
            result.addProperty(TYPE_KEYS[t] + "Score", totalScore(some));
        }
        r.add("result", result);
        return r;
    }

    /** AnswerResultActivity: the score of the objective questions from the key, per type */
    private static JsonObject result(JsonObject rec, List<JsonObject> qs) {
        JsonObject answers = rec.getAsJsonObject("answers");
        JsonArray stats = new JsonArray();
        double total = 0;
        double scored = 0;
        boolean marked = true;
        for (int t = 1; t < TYPE_NAMES.length; t++) {
            List<JsonObject> some = ofType(qs, t);
            if (some.isEmpty()) {
                continue;
            }
            marked &= t <= 3;
            int correct = 0;
            double sum = 0;
            for (JsonObject q : some) {
                if (isRight(q, answers)) {
                    correct++;
                    sum += q.get("score").getAsDouble();
                }
            }
            JsonObject s = new JsonObject();
            s.addProperty("questionTypeId", t);
            s.addProperty("questionTypeName", TYPE_NAMES[t]);
            s.addProperty("totalQuestionNum", some.size());
            s.addProperty("correctQuestionNum", correct);
            s.addProperty("sumScore", totalScore(some));
            s.addProperty("sumCorrectScore", sum);
            stats.add(s);
            total += totalScore(some);
            scored += sum;
        }
        JsonObject r = ok();
        r.addProperty("totalScore", total);
        r.addProperty("scored", scored);
        r.addProperty("isMarked", marked);
        r.add("recordId", rec.get("id"));
        r.add("questionTypeStatistics", list(stats));
        return r;
    }

    /** The big questions (one per type) in the shape JsonParse.getExamPaper/getLibPaper reads. */
    private static JsonArray bigQuestions(List<JsonObject> qs, JsonObject answers, boolean withKey) {
        JsonArray bigs = new JsonArray();
        for (int t = 1; t < TYPE_NAMES.length; t++) {
            List<JsonObject> some = ofType(qs, t);
            if (some.isEmpty()) {
                continue;
            }
            JsonArray questionList = new JsonArray();
            for (JsonObject q : some) {
                int id = q.get("id").getAsInt();
                String slotId = String.valueOf(id * 10 + 1);
                JsonArray options = new JsonArray();
                JsonArray texts = q.getAsJsonArray("options");
                for (int i = 0; i < texts.size(); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", slotId + (i + 1));
                    o.add("content", texts.get(i));
                    o.addProperty("rank", i + 1);
                    o.addProperty("answerSoltId", Integer.parseInt(slotId));
                    options.add(o);
                }
                boolean right = answers != null && isRight(q, answers);
                JsonObject slot = new JsonObject();
                slot.addProperty("id", slotId);
                slot.addProperty("rank", 1);
                slot.addProperty("questionId", id);
                slot.addProperty("questionType", t);
                slot.addProperty("objectiveAnswer", withKey ? q.get("answer").getAsString() : "");
                slot.addProperty("stuObjectiveAnswer", answers != null && answers.has(slotId)
                        ? answers.get(slotId).getAsString() : "");
                slot.addProperty("isRight", right);
                slot.add("optionList", list(options));
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("rank", questionList.size() + 1);
                item.addProperty("type", String.valueOf(t));
                item.addProperty("examTopicId", t);
                item.add("content", q.get("content"));
                item.add("score", q.get("score"));
                item.addProperty("analysis", withKey ? q.get("analysis").getAsString() : "");
                item.addProperty("isRight", right);
                JsonArray slots = new JsonArray();
                slots.add(slot);
                item.add("answerSlotList", list(slots));
                questionList.add(item);
            }
            JsonObject big = new JsonObject();
            big.addProperty("id", String.valueOf(t));
            big.addProperty("type", String.valueOf(t));
            big.addProperty("name", TYPE_NAMES[t]);
            big.addProperty("rank", bigs.size() + 1);
            big.addProperty("quesitonCount", some.size());
            big.addProperty("totalScore", totalScore(some));
            big.add("questionList", list(questionList));
            bigs.add(big);
        }
        return bigs;
    }

    private static JsonObject bankInfo(Store store, JsonObject user, JsonObject bank) {
        JsonObject progress = progress(store, user, bank);
        int total = questions(store, "bankId", bank.get("distributeId").getAsInt()).size();
        int done = progress.getAsJsonArray("done").size();
        int wrong = progress.getAsJsonArray("wrong").size();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JsonObject b = new JsonObject();
        b.add("distributeId", bank.get("distributeId"));
        b.add("bankName", bank.get("bankName"));
        b.add("openTime", bank.get("openTime"));
        b.add("endTime", bank.get("endTime"));
        b.addProperty("finishRate", total == 0 ? "0%" : done * 100 / total + "%");
        b.addProperty("totalQuestionCount", total);
        b.addProperty("doneQuestionCount", done);
        b.addProperty("errorQuestionCount", wrong);
        b.addProperty("totalFinishCount", done);
        b.addProperty("totalErrorCount", wrong);
        b.addProperty("overdue", bank.get("endTime").getAsString().compareTo(now) < 0);
        b.addProperty("notStart", bank.get("openTime").getAsString().compareTo(now) > 0);
        return b;
    }

    /** This user's practice in a bank: the questions done and those last answered wrong. */
    private static JsonObject progress(Store store, JsonObject user, JsonObject bank) {
        for (JsonElement e : store.table("bankProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("accountId").equals(user.get("id")) && p.get("distributeId").equals(bank.get("distributeId"))) {
                return p;
            }
        }
        JsonObject p = new JsonObject();
        p.add("accountId", user.get("id"));
        p.add("distributeId", bank.get("distributeId"));
        p.add("done", new JsonArray());
        p.add("wrong", new JsonArray());
        p.addProperty("practiceCount", 0);
        store.table("bankProgress").add(p);
        return p;
    }

    private static boolean canAnswer(Store store, JsonObject user, JsonObject paper) {
        if (paper.get("price").getAsDouble() == 0) {
            return true;
        }
        if (user == null) {
            return false;
        }
        for (JsonElement e : store.table("paperPurchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("accountId").equals(user.get("id")) && p.get("paperId").equals(paper.get("id"))) {
                return true;
            }
        }
        return Pay.paid(store, user, "exampaper", paper.get("id").getAsString());
    }

    /** The user's latest record of a paper in a state (any state when null), or null. */
    private static JsonObject record(Store store, JsonObject user, int paperId, String status) {
        JsonObject found = null;
        for (JsonElement e : store.table("examRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("accountId").equals(user.get("id")) && r.get("paperId").getAsInt() == paperId
                    && (status == null || r.get("status").getAsString().equals(status))) {
                found = r;
            }
        }
        return found;
    }

    private static JsonObject newRecord(Store store, JsonObject user, int paperId, int type) {
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId("examRecords"));
        r.add("accountId", user.get("id"));
        r.addProperty("paperId", paperId);
        r.addProperty("type", type);
        r.addProperty("status", "unsubmit");
        r.addProperty("openTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        store.table("examRecords").add(r);
        return r;
    }

    private static boolean isRight(JsonObject q, JsonObject answers) {
        String slotId = String.valueOf(q.get("id").getAsInt() * 10 + 1);
        return q.get("type").getAsInt() <= 3 && answers != null && answers.has(slotId)
                && same(q.get("answer").getAsString(), answers.get(slotId).getAsString());
    }

    /** Objective answers are option ranks; their order doesn't matter. */
    private static boolean same(String key, String answer) {
        String[] a = key.replace(" ", "").split(",");
        String[] b = answer.replace(" ", "").split(",");
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }

    static List<JsonObject> questions(Store store, String owner, int id) {
        List<JsonObject> qs = new ArrayList<JsonObject>();
        for (JsonElement e : store.table("examQuestions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.has(owner) && q.get(owner).getAsInt() == id) {
                qs.add(q);
            }
        }
        return qs;
    }

    private static List<JsonObject> ofType(List<JsonObject> qs, int type) {
        List<JsonObject> some = new ArrayList<JsonObject>();
        for (JsonObject q : qs) {
            if (q.get("type").getAsInt() == type) {
                some.add(q);
            }
        }
        return some;
    }

    private static double totalScore(List<JsonObject> qs) {
        double sum = 0;
        for (JsonObject q : qs) {
            sum += q.get("score").getAsDouble();
        }
        return sum;
    }

    /** The category tree under a parent, as {id, categoryName, hasChild, children: {list}}. */
    private static JsonArray categories(Store store, String parentId) {
        JsonArray level = new JsonArray();
        for (JsonElement e : store.table("paperCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsString().equals(parentId)) {
                JsonArray children = categories(store, c.get("id").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("id", c.get("id").getAsString());
                item.add("categoryName", c.get("categoryName"));
                item.addProperty("hasChild", children.size() > 0);
                item.add("children", list(children));
                level.add(item);
            }
        }
        return level;
    }

    private static JsonArray page(JsonArray all, int start, int limit) {
        JsonArray some = new JsonArray();
        for (int i = Math.max(0, start); i < all.size() && i < start + limit; i++) {
            some.add(all.get(i));
        }
        return some;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("list", items);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }
}
