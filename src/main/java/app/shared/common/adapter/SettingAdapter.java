/*
 * Binds the settings list to a RecyclerView, using each row's SettingType ordinal as its view type
 * so that group titles get their own layout. Every bind rewires the click handlers and resets the
 * switch from the row's stored value, so a redraw after a failed save undoes the user's flip.
 * Events go through the public clickListener, which may be set after construction and is checked
 * for null on each event.
 */
package app.shared.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Setting;

import java.util.List;

import app.shared.common.SettingClickListener;
import app.shared.core.theme.UsageTracker;

/**
 * The settings rows: group titles, tappable text (with an arrow when the row asks) and text with a
 * switch. A tap on a text row or a flip of a switch goes to the click listener; a switch shows its
 * row's stored value whenever the list is redrawn.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {

    public final Context context;
    public final List<Setting> settings;
    /**
     * Set by the screen. While it is null, taps do nothing and a flip only changes the switch on
     * screen.
     */
    public SettingClickListener clickListener;

    public SettingAdapter(Context context, List<Setting> settings) {
        this.context = context;
        this.settings = settings;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView arrow;
        final SwitchCompat toggle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            arrow = view.findViewById(R.id.iv_arrow);
            toggle = view.findViewById(R.id.sw_toggle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, which onCreateViewHolder compares against GROUP_TITLE's
        // ordinal.
        return settings.get(position).getSettingType().ordinal();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only GROUP_TITLE gets the group layout. Every other type shares item_setting and hides
        // the parts it doesn't use.
        int layout = viewType == Setting.SettingType.GROUP_TITLE.ordinal() ? R.layout.item_setting_group : R.layout.item_setting;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Setting setting = settings.get(position);
        holder.title.setText(setting.getTitle());
        if (setting.getSettingType() == Setting.SettingType.GROUP_TITLE) {
            // Group rows stop after the title, so the arrow and switch fields, which may be absent
            // from the group layout, are never touched.
            return;
        }
        holder.title.setTextColor(UsageTracker.getInstance(context).getTextColor());
        boolean isToggle = setting.getSettingType() == Setting.SettingType.TEXT_TOGGLE;
        holder.arrow.setVisibility(setting.isShowArrow() ? View.VISIBLE : View.GONE);
        holder.toggle.setVisibility(isToggle ? View.VISIBLE : View.GONE);
        // Set on every bind, even for hidden switches, because a recycled holder keeps the
        // previous row's state.
        holder.toggle.setChecked(setting.isToggleValue());
        holder.toggle.setOnClickListener(v -> {
            if (clickListener != null) {
                // isChecked here is the state after the flip, so onToggle receives the value the
                // user asked for.
                clickListener.onToggle(setting, holder.toggle.isChecked());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (isToggle) {
                // A tap anywhere on a switch row flips the switch through performClick, so it runs
                // the same listener path as a direct flip.
                holder.toggle.performClick();
            } else if (clickListener != null) {
                clickListener.onClick(setting);
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }
}
