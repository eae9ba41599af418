/*
 * Fills its layout from a Promotion in onCreate and loads the image with Glide. It hides the image
 * when the promotion has none, and hides the Open button when it has no link. Open starts an
 * ACTION_VIEW intent for the link and then dismisses.
 */
package app.shared.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Promotion;

/**
 * Shows a promotion: its title, image and text; Open goes to its link.
 */
public class PromotionDialog extends Dialog {

    private final Promotion promotion;

    public PromotionDialog(Context context, Promotion promotion) {
        super(context);
        this.promotion = promotion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promotion);
        ((TextView) findViewById(R.id.tv_title)).setText(promotion.title);
        ((TextView) findViewById(R.id.tv_description)).setText(promotion.description);
        ImageView image = findViewById(R.id.iv_image);
        // A null or empty imageUrl hides the image instead of asking Glide to load nothing.
        if (TextUtils.isEmpty(promotion.imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            Glide.with(getContext()).load(promotion.imageUrl).into(image);
        }
        View open = findViewById(R.id.btn_open);
        // The button is hidden when url is empty, so the click below never parses an empty link.
        open.setVisibility(TextUtils.isEmpty(promotion.url) ? View.GONE : View.VISIBLE);
        open.setOnClickListener(v -> {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.url)));
            dismiss();
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
