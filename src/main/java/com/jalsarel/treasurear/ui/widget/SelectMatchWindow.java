/*
 * Shows a full-screen popup listing one mission's matches by start time. When a row is tapped, it
 * asks the server through CmdCheckMatchEnroll whether this device may join that match. The
 * constructor shows the popup at once, then stores the context, match list and mission that the
 * click handler and the inner adapter read. On a good reply the mission and match go out as JSON
 * in a SWITCH_MISSION_TASK broadcast and the popup closes. An error reply instead opens the match
 * link, shows a mapped message or shows a raw toast, and the popup stays open.
 */
package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.mission.TaskNavFragment;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdCheckMatchEnroll;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.util.DateTimeUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelectMatchWindow extends PopupWindow {

    private ListView listView;

    private Context context;

    /**
     * The adapter and the click handler both index this list by row position, so row n always
     * stands for element n; the constructor replaces this empty default with the caller's list
     * reference.
     */
    private List<MatchStat> lstMatchStat = new ArrayList<MatchStat>();

    private MissionInfo missionInfo;

    public SelectMatchWindow(Context context, View parent, List<MatchStat> lst, MissionInfo missionInfo) {

        View view = View.inflate(context, R.layout.widget_select_match_dialog, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, even an empty one, together with the focusable and
        // outside-touchable flags lets a touch outside the popup or the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup is shown before the list gets its adapter; rows appear once the adapter is
        // attached below.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();

        this.context = context;
        lstMatchStat = lst;
        this.missionInfo = missionInfo;

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setAdapter(new SelectMatchAdapter(context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mission comes from the field, so every row opens with the same mission and
                // only the chosen MatchStat differs.
                openMatch(SelectMatchWindow.this.missionInfo, lstMatchStat.get(position));
            }
        });

    }

    /**
     * Sends CmdCheckMatchEnroll with the match's mission id, version and device id. On success it
     * broadcasts SWITCH_MISSION_TASK and closes the popup. On a server error the error code
     * decides the fallback.
     */
    private void openMatch(final MissionInfo missionInfo, final MatchStat ms) {
        final CmdCheckMatchEnroll cmdCheckMatchEnroll = new CmdCheckMatchEnroll();
        cmdCheckMatchEnroll.getParams().put("MISSION_ID", ms.getMsMiId());
        cmdCheckMatchEnroll.getParams().put("VERSION", ms.getMsMiVersion().toString());
        cmdCheckMatchEnroll.getParams().put("DEVICE_ID", TreasureApplication.getInstance().getDeviceId_2());

        TreasureHttpClient.get(cmdCheckMatchEnroll, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // parseJSonResultString throws BusinessException when the reply carries an
                    // error code, so the lines below run only for an accepted enrolment.
                    String strJSon = JSonUtil.parseJSonResultString(response);
                    // 解析返回值
                    cmdCheckMatchEnroll.parseResult(strJSon);
                    // Dates are written in the same pattern GroupManager uses for stored groups.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                    // The shared MissionInfo is changed in place: its version becomes the chosen
                    // match's version before serialising, so the broadcast carries that version.
                    missionInfo.setMiVersion(ms.getMsMiVersion());
                    String input = gson.toJson(missionInfo);
                    String input2 = gson.toJson(ms);

                    Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
                    msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, false);
                    msgIntent.putExtra(TaskNavFragment.MISSION_INFO, input);
                    msgIntent.putExtra(TaskNavFragment.MATCH_INFO, input2);
                    TreasureApplication.getInstance().sendBroadcast(msgIntent);

                    // Dismissal happens only on this path; each error branch below leaves the
                    // popup open for another choice.
                    dismiss();
                } catch (JSONException e) {
                } catch (BusinessException e) {
                    // For err200003 the match link decides: a link that starts with http in any
                    // letter case opens through ACTION_VIEW, and anything else shows the
                    // not-enrolled message.
                    if ("err200003".equals(e.getErrorCode())) {
                        if (ms.getMsLink()
                                .toLowerCase()
                                .startsWith("http")) {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(ms.getMsLink()));
                            context.startActivity(it);
                        } else {
                            ToastUtils.show(context, R.string.msgNotEnrolled);
                        }
                    } else if (e.getErrorCode().startsWith("err")) {
                        ExceptionManager.handlerException(e);
                    } else {
                        ToastUtils.show(context, e.getErrorCode());
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Holds the row's TextView so a recycled row skips the findViewById lookup.
     */
    public static class ViewHolder {
        public TextView txtStartTime;
    }

    /**
     * An inner, non-static class, so it reads the outer window's lstMatchStat directly; an empty
     * list shows no rows.
     */
    public class SelectMatchAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public SelectMatchAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return lstMatchStat.size();
        }

        @Override
        public Object getItem(int position) {
            return lstMatchStat.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MatchStat entity = lstMatchStat.get(position);

            ViewHolder viewHolder = null;
            // A row is inflated only when the ListView has none to recycle; a recycled row brings
            // its ViewHolder in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_match_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtStartTime = (TextView) convertView.findViewById(R.id.txtStartTime);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The start time shows as month-day hour:minute, without a year.
            viewHolder.txtStartTime.setText(DateTimeUtil.convertToString(entity.getMsStartTime(), "MM-dd HH:mm"));

            return convertView;
        }

    }
}
