/*
 * Captures the generic type List<SurveyQuestion> so that Gson can read a JSON array into a typed
 * list.
 */
package d.e.a;

import com.google.gson.reflect.TypeToken;
import com.quabeto.talklife.SurveyActivity;
import com.quabeto.talklife.model.SurveyQuestion;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The type of a survey's question list, for reading it with Gson.
 */
public class SurveyTypeToken extends TypeToken<List<SurveyQuestion>> {

    public final Type type;

    public SurveyTypeToken(SurveyActivity activity) {
        // The type comes from TypeToken, which reads the generic argument of this subclass, so
        // type is List<SurveyQuestion> and not a bare List.
        type = getType();
    }
}
