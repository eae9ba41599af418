/*
 * Binds the NotificationSetting list to a RecyclerView with a single holder type. pauseAllEnabled
 * and switchListener are set from outside: NotificationSwitchListener writes pauseAllEnabled, then
 * calls notifyDataSetChanged so every row rebinds with the new dimming. Switch clicks reach
 * switchListener with the switch's new checked state. The given list is used as is, so changes to
 * it appear after a notify.
 */
package app.client.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.NotificationSetting;

import java.util.List;

import app.client.core.NotificationSwitchListener;

/**
 * The notification settings rows: name, description and a switch. While all notifications are
 * paused the other rows are dimmed and cannot be switched.
 */
public class NotificationSettingAdapter extends RecyclerView.Adapter<NotificationSettingAdapter.Holder> {

    public final Context context;
    public final List<NotificationSetting> settings;
    public NotificationSwitchListener switchListener;
    /**
     * True while all notifications are paused. It is read only at bind time, so a change needs a
     * rebind to show.
     */
    public boolean pauseAllEnabled;

    public NotificationSettingAdapter(Context context, List<NotificationSetting> settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Caches a row's views so that binding does not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final SwitchCompat enabledSwitch;
        final View bottomLine;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            description = view.findViewById(R.id.tv_description);
            enabledSwitch = view.findViewById(R.id.sw_enabled);
            bottomLine = view.findViewById(R.id.v_bottom_line);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_notification_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NotificationSetting setting = settings.get(position);
        holder.name.setText(setting.getName());
        holder.description.setText(setting.getDescription());
        holder.enabledSwitch.setChecked(setting.isEnabled());
        holder.bottomLine.setVisibility(setting.isShowBottomLine() ? View.VISIBLE : View.GONE);
        // The pause-all row (id -1) always stays active so it can be switched back; other rows are
        // active only while nothing is paused. Example: with pauseAllEnabled true, the row with id
        // 5 is inactive, drawn at alpha 0.4, with its switch disabled.
        boolean active = setting.getId() == -1 || !pauseAllEnabled;
        holder.itemView.setAlpha(active ? 1f : 0.4f);
        holder.enabledSwitch.setEnabled(active);
        // A click listener rather than a checked-change listener, so the setChecked call during
        // binding does not fire onSwitch. By the time the click arrives the switch already shows
        // its new state.
        holder.enabledSwitch.setOnClickListener(v -> {
            if (switchListener != null) {
                switchListener.onSwitch(setting, holder.enabledSwitch.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }
}
