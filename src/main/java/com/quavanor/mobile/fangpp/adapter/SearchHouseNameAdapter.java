/*
 * Shows house-name search suggestions, one WebHouse per row, with the current search key
 * highlighted inside each name.
 */
package com.quavanor.mobile.fangpp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quavanor.mobile.api.adapter.YunBaseAdapter;
import com.quavanor.mobile.api.adapter.YunViewHolder;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class SearchHouseNameAdapter extends
        YunBaseAdapter<FangpaipaiPbProto.FangpaipaiPb.WebHouse> {
    /**
     * The key highlighted in names. A new value affects only rows bound after setSearch_key is
     * called.
     */
    private String search_key = "";
    public SearchHouseNameAdapter(Context context) {
        super(context);
    }

    @Override
    public int getConvertViewId(int position) {

        return R.layout.activity_suggest_housename_item;
    }

    @Override
    public YunViewHolder<FangpaipaiPbProto.FangpaipaiPb.WebHouse> getNewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends YunViewHolder<FangpaipaiPbProto.FangpaipaiPb.WebHouse> {

        TextView houseID;

        TextView houseName;

        TextView houseArea;

        TextView houseRegion;

        @Override
        public void initHolder(View view, int position) {
            houseID = (TextView) view.findViewById(R.id.houseId);
            houseName = (TextView) view.findViewById(R.id.jg);
            houseArea = (TextView) view.findViewById(R.id.houseArea);
            houseRegion = (TextView) view.findViewById(R.id.houseRegion);
        }

        @Override
        public void loadData(FangpaipaiPbProto.FangpaipaiPb.WebHouse webuLou, int position) {
            // The id is shown as decimal text. StringUtils.HighLight returns HTML, which
            // Html.fromHtml turns into styled text. The region and shangquan fields go into the
            // views with ids houseArea and houseRegion respectively.
            houseID.setText(webuLou.getWebHouseId() + "");

            houseName.setText(Html.fromHtml(StringUtils
                    .HighLight(webuLou.getHouseName(),search_key)));
            houseArea.setText(webuLou.getRegion());
            houseRegion.setText(webuLou.getShangquan());
        }
    }

    /**
     * Does not refresh the list; calling notifyDataSetChanged afterwards redraws the visible rows
     * with the new key.
     */
    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }


}
