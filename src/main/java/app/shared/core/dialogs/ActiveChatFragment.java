package app.shared.core.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabeto.talklife.R;

/**
 * The main screen's messaging page: the frame the user's conversations are listed in.
 */
public class ActiveChatFragment extends ChatFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_page, container, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
