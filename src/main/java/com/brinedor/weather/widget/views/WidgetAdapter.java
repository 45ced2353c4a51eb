/*
 * Fills a RecyclerView with recommended widgets, with an optional header row in front that opens
 * an app store page. The installed flag passed to the constructor decides whether that header
 * exists. getItemCount, getItemViewType and onBindViewHolder each shift by one row when it does.
 * Installed packages are read once in the constructor and matched against each widget's package
 * name during binding, which swaps the download button for an already-downloaded marker.
 * setListData must be called before any rows appear, because the count stays zero while the list
 * is null.
 */
package com.brinedor.weather.widget.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.Logger;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context mContext;
    public static final int TYPE_HOLDER_HEAD = 0;
    public static final int TYPE_HOLDER_ITEM = 1;

    /**
     * When true, there is no header row and adapter positions map directly to listData indexes.
     */
    private boolean installedMainApp ;


    public WidgetAdapter(Context context,boolean installed) {
        mContext = context;
        installedMainApp = installed;
        // Installed packages are captured only here, so an app installed later keeps showing its
        // download button until a new adapter is built.
        pinfo = mContext.getPackageManager().getInstalledPackages(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: without the main app, positions 0, 1 and 2 give header, item, item; with it,
        // all three are items.
        if (installedMainApp) {
            return TYPE_HOLDER_ITEM;
        } else {
            if (position == 0) {
                return TYPE_HOLDER_HEAD;
            } else {
                return TYPE_HOLDER_ITEM;

            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HOLDER_HEAD) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_item_header, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only item rows need binding, since the header's content and click action are fixed in
        // HeaderHolder.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HOLDER_ITEM:
                // the header row occupies position 0 when the main app is not installed
                if(!installedMainApp){
                    position--;
                }
                bindItemHolder((ItemHolder) holder,position);
                break;
        }

    }

    /**
     * The position received here is already an index into listData, corrected for the header
     * offset by the caller.
     */
    private void bindItemHolder(ItemHolder holder, int position) {

     final    WidgetsBean  bean = listData.get(position);
         Picasso.with(mContext).load(bean.getImage()).placeholder(R.mipmap.tanchuang_default).into(holder.imageView);
      holder.textView.setText(bean.getTitle());

        holder.download.setOnClickListener(v -> {
            Logger.log("点击推荐widget");
            if (bean.getDownload_url() != null
                    && bean.getDownload_url().startsWith("market://")) {
                AppUtils.openUrl(bean.getDownload_url(), mContext);
            } else {
                AppUtils.openUrl(bean
                        .getDownload_url(), mContext);
            }

        });

        holder.imageView.setOnClickListener(v->{
            Logger.log("点击推荐widget");
            if (bean.getDownload_url() != null
                    && bean.getDownload_url().startsWith("market://")) {
                AppUtils.openUrl(bean.getDownload_url(), mContext);
            } else {
                AppUtils.openUrl(bean
                        .getDownload_url(), mContext);
            }
        });


        // Hot takes precedence over new; clearing the bitmap otherwise stops a recycled view from
        // keeping the previous row's label.
        if (bean.isHot()) {
            holder.imageLabel.setImageResource(R.mipmap.widget_hot);
        } else if (bean.isNew()) {
            holder.imageLabel.setImageResource(R.mipmap.widget_new);
        } else {
            holder.imageLabel.setImageBitmap(null);
        }

        // Visibility is reset first because holders are recycled; the loop below switches to the
        // downloaded marker only on a case-insensitive package-name match.
        holder.download.setVisibility(View.VISIBLE);
        holder.alreadyDownloaded.setVisibility(View.GONE);
        if(pinfo!=null) {
            for (int i = 0;i < pinfo.size(); i++) {
                if (listData.get(position).getPackageX().equalsIgnoreCase(
                        pinfo.get(i).packageName)) {
                    holder.download.setVisibility(View.GONE);
                    holder.alreadyDownloaded.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    List<WidgetsBean> listData = null;
    List<PackageInfo> pinfo = null;

    /**
     * Stores the caller's list reference itself and redraws every row, so later changes to that
     * list need another notify call to show.
     */
    public void setListData(List<WidgetsBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: five beans with the main app missing give six rows, five with it present; a
        // null list gives zero, header included.
        return listData != null ? (listData.size() + (installedMainApp ? 0 : 1)) : 0 ;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView download,alreadyDownloaded, imageLabel;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_item_img);
            download = itemView.findViewById(R.id.fragment_item_down);
            textView = itemView.findViewById(R.id.fragment_widget_title);
            alreadyDownloaded = itemView.findViewById(R.id.fragment_item_already_down);
            imageLabel = itemView.findViewById(R.id.fragment_item_label);
        }
    }



    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
            // The whole header view is the tap target; any exception thrown while opening the
            // store is caught and ignored.
            itemView.setOnClickListener(v->{
                try {
                    Logger.log("点击主天气推荐");
                    Logger.log("跳到googleplay");
                    AppUtils.openMarket(itemView.getContext(), "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3Dfox");
                } catch (Exception e) {

                }
            });

        }
    }
}
