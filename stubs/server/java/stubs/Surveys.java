package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's surveys: the questions of each survey type (with the next question
 * each answer leads to), the answers users send, their daily survey time, survey requests after
 * consent and refusals, and the legacy after-posting survey's follow-up questions and results.
 */
public class Surveys {

    /** Survey type (SurveyQuestion.QuestionType value) to its questions. */
    public final Map<Integer, JsonArray> questionsByType = new ConcurrentHashMap<>();
    /** Legacy primary question id to its follow-up questions. */
    public final Map<Integer, JsonArray> followUps = new ConcurrentHashMap<>();
    /** What users sent, each with their UserId: answers, survey requests, refusals, legacy answers and results. */
    public final List<JsonObject> answers = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> refusals = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> legacyAnswers = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> legacyResults = Collections.synchronizedList(new ArrayList<>());
    /** The legacy survey's first question, which a new post's answer carries. */
    public final JsonObject legacyPrimary = legacyQuestion(1, "Did posting help?", null, 1);
    private final StubBackend backend;

    Surveys(StubBackend backend) {
        this.backend = backend;
        for (int type = 1; type <= 6; type++) {
            String q = String.valueOf(type * 100);
            JsonArray questions = new JsonArray();
            questions.add(question(q + 1, type, "How are you feeling today?",
                    answer("Good", 1, "-1"), answer("Okay", 1, "-1"),
                    answer("Not great", 1, q + 3), answer("Something else", 3, "-1")));
            questions.add(question(q + 2, type, "What helped you today?", answer("Your answer", 4, "-1")));
            questions.add(question(q + 3, type, "When did you last feel calm?", answer("Time", 5, "0")));
            questionsByType.put(type, questions);
        }
        JsonArray legacy = new JsonArray();
        legacy.add(legacyQuestion(11, "In one word, how do you feel now?", null, 2));
        legacy.add(legacyQuestion(12, "How strong is that feeling?", "1 is mild, 5 is very strong", 3));
        legacy.add(legacyQuestion(13, "Would you like someone to talk to?", null, 1));
        followUps.put(1, legacy);

        backend.routes.put("POST /api/surveys/questions", request -> {
            Object kept = Gifts.keep(backend, request, requests);
            if (kept instanceof StubBackend.Reply) {
                return kept;
            }
            JsonArray questions = questionsByType.get(request.body.get("QuestionType").getAsInt());
            ((JsonObject) kept).add("SurveyQuestions", questions == null ? new JsonArray() : questions.deepCopy());
            return kept;
        });
        backend.routes.put("POST /api/surveys/answers", request -> Gifts.keep(backend, request, answers));
        backend.routes.put("POST /api/surveys/refuse", request -> Gifts.keep(backend, request, refusals));
        backend.routes.put("POST /api/surveys/legacy/results", request -> Gifts.keep(backend, request, legacyResults));
        backend.routes.put("POST /api/surveys/legacy/answer", request -> {
            Object kept = Gifts.keep(backend, request, legacyAnswers);
            if (kept instanceof JsonObject) {
                JsonArray next = followUps.get(request.body.get("PrimarySurveyQuestionId").getAsInt());
                ((JsonObject) kept).add("Questions", next == null ? new JsonArray() : next.deepCopy());
            }
            return kept;
        });
        backend.routes.put("POST /api/surveys/time", request -> {
            Object kept = Gifts.keep(backend, request, new ArrayList<>());
            if (kept instanceof JsonObject) {
                JsonObject user = backend.accounts.user(request);
                user.add("SurveyTimeId", request.body.get("SurveyTimeId"));
                user.addProperty("IsSurveyOptIn", true);
            }
            return kept;
        });
    }

    /** The legacy survey's first question while this user has sent no results of it, else null. */
    public JsonObject legacySurvey(String userId) {
        synchronized (legacyResults) {
            for (JsonObject result : legacyResults) {
                if (result.get("UserId").getAsString().equals(userId)) {
                    return null;
                }
            }
        }
        return legacyPrimary.deepCopy();
    }

    private static JsonObject question(String id, int type, String text, JsonObject... answers) {
        JsonObject question = new JsonObject();
        question.addProperty("SurveyQuestionId", id);
        question.addProperty("Question", text);
        question.addProperty("QuestionType", type);
        JsonArray list = new JsonArray();
        for (JsonObject answer : answers) {
            answer.addProperty("SurveyQuestionId", id);
            answer.addProperty("SurveyAnswerId", id + "-" + (list.size() + 1));
            list.add(answer);
        }
        question.add("SurveyAnswers", list);
        return question;
    }

    private static JsonObject answer(String text, int answerType, String next) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Answer", text);
        answer.addProperty("AnswerType", answerType);
        answer.addProperty("NextSurveyQuestionId", next);
        return answer;
    }

    private static JsonObject legacyQuestion(int id, String text, String description, int type) {
        JsonObject question = new JsonObject();
        question.addProperty("Id", id);
        question.addProperty("Question", text);
        question.addProperty("Description", description);
        question.addProperty("Type", type);
        return question;
    }
}
