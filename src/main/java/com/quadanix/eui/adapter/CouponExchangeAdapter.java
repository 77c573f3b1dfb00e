/*
 * Binds coupon rows for a RecyclerView in one of two modes fixed at construction: an exchangeable
 * list where each row offers a point exchange, or an already-exchanged list with available coupons
 * first and expired ones after them. onCreateViewHolder inflates one shared item layout, and
 * onBindViewHolder switches which sub-layouts are visible by mode, so both modes use the same
 * holder type. Only the data bean that matches the mode is ever read. Row taps are forwarded to a
 * CouponActionListener supplied through setListener.
 */
package com.quadanix.eui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadanix.eui.R;
import com.quadanix.eui.bean.CouponFragmentExchangeableListBean;
import com.quadanix.eui.bean.CouponFragmentHasExchangedListBean;

public class CouponExchangeAdapter extends RecyclerView.Adapter<CouponExchangeAdapter.CouponViewHolder> {

    private Context context;
    /**
     * Selects the mode for the adapter's whole life; getItemCount and onBindViewHolder branch on
     * it the same way.
     */
    private boolean exchangeable;
    private CouponFragmentExchangeableListBean exchangeableData;
    private CouponFragmentHasExchangedListBean hasExchangedData;
    /**
     * Click handlers call this without a null check, so it has to be assigned through setListener
     * before the user can tap a row.
     */
    private CouponActionListener listener;

    public CouponExchangeAdapter(Context context, boolean exchangeable, CouponFragmentExchangeableListBean exchangeableData, CouponFragmentHasExchangedListBean hasExchangedData) {
        this.context = context;
        this.exchangeable = exchangeable;
        this.exchangeableData = exchangeableData;
        this.hasExchangedData = hasExchangedData;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (exchangeable) {
            holder.pointLayout.setVisibility(View.VISIBLE);
            holder.shoppingLayout.setVisibility(View.GONE);
            // lastView shows only under the final row, e.g. with 5 coupons only position 4 shows
            // it; setting GONE otherwise clears the state a recycled holder may carry.
            if (exchangeableData.getData().size() - 1 == position) {
                holder.lastView.setVisibility(View.VISIBLE);
            } else {
                holder.lastView.setVisibility(View.GONE);
            }
            holder.nameText.setText(exchangeableData.getData().get(position).getName());
            holder.pointText.setText(exchangeableData.getData().get(position).getExchangePoint());
            holder.moneyText.setText("$" + exchangeableData.getData().get(position).getDiscount());
            // An empty available date means no expiry and picks the use-indefinitely string; any
            // other value is inserted into the period-of-use format string.
            if (exchangeableData.getData().get(position).getAvailableDate().equals("")) {
                holder.availableDateText.setText(context.getResources().getString(R.string.fragment_coupon_use_indefinitely));
            } else {
                holder.availableDateText.setText(String.format(context.getResources().getString(R.string.fragment_coupon_period_of_use), exchangeableData.getData().get(position).getAvailableDate()));
            }
            // At click time the listener reads the list again at the captured position and passes
            // the exchange id, point cost and discount as strings.
            holder.exchangeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onExchangeClick(exchangeableData.getData().get(position).getExchangeListID(), exchangeableData.getData().get(position).getExchangePoint(), exchangeableData.getData().get(position).getDiscount());
                }
            });
        } else {
            holder.pointLayout.setVisibility(View.GONE);
            holder.shoppingLayout.setVisibility(View.VISIBLE);
            // Positions run over the available list followed by the unavailable list, so the last
            // row index is their combined size minus one.
            if (hasExchangedData.getData().getAvailable().size() + hasExchangedData.getData().getUnavailable().size() - 1 == position) {
                holder.lastView.setVisibility(View.VISIBLE);
            } else {
                holder.lastView.setVisibility(View.GONE);
            }
            // With 3 available and 2 unavailable coupons, positions 0 to 2 take this branch, and
            // positions 3 and 4 map to unavailable indexes 0 and 1.
            if (position < hasExchangedData.getData().getAvailable().size()) {
                holder.failureLayout.setVisibility(View.GONE);
                // An isUsed value of "1" marks the coupon as used: the row is drawn grey and its
                // tap is ignored below. Any other value gets the yellow styling and the shopping
                // prompt.
                if (hasExchangedData.getData().getAvailable().get(position).getIsUsed().equals("1")) {
                    holder.shoppingLayout.setBackgroundResource(R.drawable.background_fragment_coupon_exchange_recycler_view_item_already_exchange);
                    holder.moneyView.setBackgroundColor(context.getResources().getColor(R.color.color_9C9C9C));
                    holder.moneyImage.setImageResource(R.drawable.img_bg_coupon_gray);
                    holder.myMindText.setText(R.string.fragment_coupon_exchange_recycler_view_item_already_exchange);
                } else {
                    holder.shoppingLayout.setBackgroundResource(R.drawable.background_fragment_coupon_exchange_recycler_view_item_my_mind_shopping);
                    holder.moneyView.setBackgroundColor(context.getResources().getColor(R.color.color_FFB63D));
                    holder.moneyImage.setImageResource(R.drawable.img_bg_coupon_yellow);
                    holder.myMindText.setText(R.string.fragment_coupon_exchange_recycler_view_item_go_shopping_at_mymind);
                }
                holder.shoppingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The used check runs again at click time instead of relying on the
                        // styling chosen when the row was bound.
                        if (!hasExchangedData.getData().getAvailable().get(position).getIsUsed().equals("1")) {
                            listener.onItemClick(position);
                        }
                    }
                });
                holder.nameText.setText(hasExchangedData.getData().getAvailable().get(position).getName());
                holder.moneyText.setText("$" + hasExchangedData.getData().getAvailable().get(position).getDiscount());
                if (!hasExchangedData.getData().getAvailable().get(position).getAvailableDate().equals("")) {
                    holder.availableDateText.setText(String.format(context.getResources().getString(R.string.fragment_coupon_period_of_use), hasExchangedData.getData().getAvailable().get(position).getAvailableDate()));
                } else {
                    holder.availableDateText.setText(context.getResources().getString(R.string.fragment_coupon_use_indefinitely));
                }
            } else {
                int unAvailablePosition = position - hasExchangedData.getData().getAvailable().size();
                // The failure header appears only above the first expired coupon, at the position
                // equal to the available count (3 in the example above).
                if (position == hasExchangedData.getData().getAvailable().size()) {
                    holder.failureLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.failureLayout.setVisibility(View.GONE);
                }
                holder.shoppingLayout.setBackgroundResource(R.drawable.background_fragment_coupon_exchange_recycler_view_item_already_exchange);
                holder.moneyView.setBackgroundColor(context.getResources().getColor(R.color.color_9C9C9C));
                holder.moneyImage.setImageResource(R.drawable.img_bg_coupon_gray);
                holder.myMindText.setText(R.string.fragment_coupon_exchange_recycler_view_item_has_expired);
                // Holders are recycled, so a holder last bound to an available coupon would
                // otherwise keep its shopping click on an expired row.
                holder.shoppingLayout.setOnClickListener(null);
                holder.nameText.setText(hasExchangedData.getData().getUnavailable().get(unAvailablePosition).getName());
                holder.moneyText.setText("$" + hasExchangedData.getData().getUnavailable().get(unAvailablePosition).getDiscount());
                if (!hasExchangedData.getData().getUnavailable().get(unAvailablePosition).getAvailableDate().equals("")) {
                    holder.availableDateText.setText(String.format(context.getResources().getString(R.string.fragment_coupon_period_of_use), hasExchangedData.getData().getUnavailable().get(unAvailablePosition).getAvailableDate()));
                } else {
                    holder.availableDateText.setText(context.getResources().getString(R.string.fragment_coupon_use_indefinitely));
                }
            }
        }
    }

    public void setListener(CouponActionListener listener) {
        this.listener = listener;
    }

    public interface CouponActionListener {
        void onItemClick(int position);

        void onExchangeClick(String exchangeListId, String needPoint, String discount);
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_coupon_exchange_recycler_view_item, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Must match onBindViewHolder's indexing: in exchanged mode the count is available plus
        // unavailable, the same split used there.
        if (exchangeable) {
            return exchangeableData.getData().size();
        } else {
            Log.d("more", "getItemCount: " + hasExchangedData.getData().getAvailable().size() + hasExchangedData.getData().getUnavailable().size());
            return hasExchangedData.getData().getAvailable().size() + hasExchangedData.getData().getUnavailable().size();
        }
    }

    /**
     * Holds every view either mode needs; the mode decides whether pointLayout or shoppingLayout
     * is shown.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView pointText;
        View lastView;
        FrameLayout failureLayout;
        FrameLayout shoppingLayout;
        LinearLayout pointLayout;
        View moneyView;
        ImageView moneyImage;
        FrameLayout exchangeLayout;
        TextView myMindText;
        TextView availableDateText;
        TextView moneyText;

        private CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView rankingImage = itemView.findViewById(R.id.rankingImageView);
            TextView rankingText = itemView.findViewById(R.id.rankingTextView);
            nameText = itemView.findViewById(R.id.text_view_name);
            pointText = itemView.findViewById(R.id.text_view_point);
            lastView = itemView.findViewById(R.id.lastView);
            failureLayout = itemView.findViewById(R.id.frame_layout_exchange_failure);
            shoppingLayout = itemView.findViewById(R.id.frame_layout_my_mind_shopping);
            pointLayout = itemView.findViewById(R.id.linear_layout_point_exchange);
            moneyView = itemView.findViewById(R.id.view_money);
            moneyImage = itemView.findViewById(R.id.image_view_money);
            exchangeLayout = itemView.findViewById(R.id.frame_layout_exchange);
            myMindText = itemView.findViewById(R.id.text_view_my_mind);
            availableDateText = itemView.findViewById(R.id.text_view_available_date);
            moneyText = itemView.findViewById(R.id.text_view_money);
        }
    }
}
