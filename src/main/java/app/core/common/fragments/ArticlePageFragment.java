/*
 * newInstance stores the category in the arguments as a Serializable, and onCreateView reads it
 * back, so the page can be rebuilt from its arguments alone. The stored category must be non-null,
 * since its title is read directly.
 */
package app.core.common.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.WellnessCategory;

/**
 * A wellness category's article page: its image, title and text (which may carry simple HTML).
 */
public class ArticlePageFragment extends Fragment {

    public static ArticlePageFragment newInstance(WellnessCategory category) {
        ArticlePageFragment fragment = new ArticlePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("WELLNESS_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wellness_article, container, false);
        WellnessCategory category = (WellnessCategory) requireArguments().getSerializable("WELLNESS_CATEGORY");
        ((TextView) view.findViewById(R.id.tv_title)).setText(category.title);
        // A null content leaves the text view as the layout defines it. Otherwise the HTML is
        // parsed in compact mode, which separates block elements with single line breaks.
        if (category.content != null) {
            ((TextView) view.findViewById(R.id.tv_content)).setText(Html.fromHtml(category.content, Html.FROM_HTML_MODE_COMPACT));
        }
        // Glide is bound to the fragment, so its loads follow the fragment's lifecycle.
        Glide.with(this).load(category.imageUrl).centerCrop().placeholder(R.color.wellness_image_place_holder)
                .into((ImageView) view.findViewById(R.id.iv_image));
        return view;
    }
}
