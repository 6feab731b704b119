/*
 * Shows one row per cash-out from the list given to setItems, which replaces the whole list and
 * redraws every row. Binding a row reads its CashOutHistoryBean into text views and wires the
 * row's edit button to an AlertDialog filled with that row's address. Saving passes the bean's id
 * and the five edited fields to ModifyCashOutShippingAddressControl, together with the activity's
 * Retrofit. This adapter never writes the edited values back into the bean itself.
 */
package app.fennetia.sdk.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.control.ModifyCashOutShippingAddressControl;
import app.fennetia.sdk.result.CashOutHistoryResult;

import java.util.ArrayList;

/**
 * Lists the player's cash-outs: amount, time, state, the reply and the shipping address, which each
 * row can change.
 */
public final class CashOutHistoryAdapter extends RecyclerView.Adapter<CashOutHistoryAdapter.CashOutHistoryViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setItems is called. setItems keeps the caller's
     * list rather than a copy, so later changes to that list need another setItems or notify call.
     */
    private ArrayList<CashOutHistoryResult.CashOutHistoryBean> items = new ArrayList<>();
    private final MainPageV4Activity activity;

    public CashOutHistoryAdapter(MainPageV4Activity activity) {
        this.activity = activity;
    }

    public final void setItems(ArrayList<CashOutHistoryResult.CashOutHistoryBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public CashOutHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cash_out_history, viewGroup, false);
        return new CashOutHistoryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(CashOutHistoryViewHolder holder, int i) {
        final CashOutHistoryResult.CashOutHistoryBean bean = this.items.get(i);
        // The amount goes into the cash_out_row_amount format string as its only argument.
        holder.amountText.setText(activity.getString(R.string.cash_out_row_amount, bean.getCash_out_num()));
        holder.timeText.setText(bean.getCash_out_time());
        // Status 0 is a cash-out not yet handled.
        holder.statusText.setText(bean.getStatus() == 0 ? R.string.cash_out_row_pending : R.string.cash_out_row_done);
        holder.replyText.setText(bean.getReply());
        // Five lines in a fixed order: name, street, zip, phone and mail. A null field shows as
        // the word null, because string concatenation writes it that way.
        holder.addressText.setText(bean.getFull_name() + "\n" + bean.getStreet_address() + "\n" + bean.getZip() + "\n"
                + bean.getPhone() + "\n" + bean.getMail());
        // Rows are recycled, so the listener is set again on every bind. This replaces the one
        // from the row's earlier item, so the button always edits the current bean.
        ViewUtils.setSafeClickListener(holder.editAddressButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressDialog(bean);
            }
        });
    }

    /**
     * The fields start with the row's address; saving sends all five, and the control tells how it
     * went.
     */
    private void showAddressDialog(final CashOutHistoryResult.CashOutHistoryBean bean) {
        // Inflated without a parent, because setView attaches it to the dialog.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cash_out_address, null);
        final EditText fullName = view.findViewById(R.id.cash_out_full_name);
        final EditText streetAddress = view.findViewById(R.id.cash_out_street_address);
        final EditText phone = view.findViewById(R.id.cash_out_phone);
        final EditText zip = view.findViewById(R.id.cash_out_zip);
        final EditText mail = view.findViewById(R.id.cash_out_mail);
        fullName.setText(bean.getFull_name());
        streetAddress.setText(bean.getStreet_address());
        phone.setText(bean.getPhone());
        zip.setText(bean.getZip());
        mail.setText(bean.getMail());
        // The fields are read only when save is pressed, and none is checked here, so empty fields
        // are sent as empty strings. Cancel sends nothing.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cash_out_row_edit_address)
                .setView(view)
                .setPositiveButton(R.string.cash_out_row_save, (d, which) ->
                        ModifyCashOutShippingAddressControl.INSTANCE.start(activity, activity.getRetrofit(), null, null,
                                bean.getId(), fullName.getText().toString(), streetAddress.getText().toString(),
                                phone.getText().toString(), zip.getText().toString(), mail.getText().toString()))
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();
    }

    public static final class CashOutHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView amountText;
        private final TextView timeText;
        private final TextView statusText;
        private final TextView replyText;
        private final TextView addressText;
        private final Button editAddressButton;

        /**
         * The views are looked up once per holder, so a bind only sets text and listeners.
         */
        public CashOutHistoryViewHolder(View v) {
            super(v);
            amountText = v.findViewById(R.id.cash_out_amount);
            timeText = v.findViewById(R.id.cash_out_time);
            statusText = v.findViewById(R.id.cash_out_status);
            replyText = v.findViewById(R.id.cash_out_reply);
            addressText = v.findViewById(R.id.cash_out_address);
            editAddressButton = v.findViewById(R.id.cash_out_edit_address);
        }
    }
}
