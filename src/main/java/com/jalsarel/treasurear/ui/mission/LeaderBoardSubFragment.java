/*
 * Shows a mission's leader board in a pull-to-refresh list, loaded from the server for the mission
 * given to setMissionInfo. setMissionInfo stores the mission and starts the first load, and
 * pulling down from the top reloads it. Each reply's parsed rows replace the contents of the
 * shared lstLeaderBoard, which the inner adapter reads directly to draw rank, name, elapsed time,
 * task progress, gender icon, avatar and a highlight for the current user. The task list passed to
 * setTaskInfo is read whenever a row is drawn, because its size is the denominator of each row's
 * progress percentage.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.widget.TreasureProgressBar;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetLeaderBoard;
import com.jalsarel.webserverar.model.LeaderBoard;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.types.GenderType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LeaderBoardSubFragment extends Fragment {
    private MissionInfo missionInfo;
    /**
     * Owned by the fragment and read by the adapter by reference, so it is cleared and refilled in
     * place rather than reassigned; a new list object would not be seen by the adapter.
     */
    private List<LeaderBoard> lstLeaderBoard = new ArrayList<LeaderBoard>();
    /**
     * Only its size is used: it is the total that each entry's completed count is measured
     * against.
     */
    private List<TaskInfo> lstTaskInfo;

    private PullToRefreshListView listView;
    private LeaderBoardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.task_list, container, false);

        adapter = new LeaderBoardAdapter(getContext());
        listView = ((PullToRefreshListView) rootView.findViewById(R.id.listView));
        listView.setAdapter(adapter);
        // Only the pull-from-top gesture is enabled here.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshLeaderBoard(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshLeaderBoard(false);
            }
        });


        return rootView;
    }

    /**
     * Builds a leader-board command carrying the mission id and the mission version as a string,
     * then sends it asynchronously. Every outcome, whether success, parse error, business error or
     * HTTP failure, ends with onRefreshComplete so that the pull indicator is dismissed.
     */
    private void refreshLeaderBoard(boolean isPull){
        // Cleared before the request, and again by each reply, so that the response replaces the
        // previous rows rather than adding to them. The view may not exist yet on the first load.
        lstLeaderBoard.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        CmdGetLeaderBoard command = new CmdGetLeaderBoard();
        // Needs missionInfo to be non-null; setMissionInfo assigns it before making its own call
        // here.
        command.getParams().put(CmdGetLeaderBoard.MISSION_ID, missionInfo.getMiId());
        command.getParams().put(CmdGetLeaderBoard.VERSION, missionInfo.getMiVersion().toString());
        TreasureHttpClient.get(command, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // If parsing throws, the assignment below is skipped and the list stays empty
                    // from the clear made before the request.
                    List<LeaderBoard> lstReturn = CmdGetLeaderBoard.parseResult(JSonUtil.parseJSonResultList(responseBody));

                    lstLeaderBoard.clear();
                    lstLeaderBoard.addAll(lstReturn);

                    adapter.notifyDataSetChanged();

                    listView.onRefreshComplete();

                } catch (BusinessException ex) {
                    // Business errors are passed to the shared exception handler, while malformed
                    // JSON only ends the refresh.
                    ExceptionManager.handlerException(ex);
                    listView.onRefreshComplete();
                } catch (JSONException e) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list keeps the empty state from the earlier clear, so the board
                // shows no rows rather than the old ones.
                listView.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Setting the mission also triggers a load, so this must be called before the list can show
     * anything.
     */
    public void setMissionInfo(MissionInfo missionInfo){
        this.missionInfo = missionInfo;
        refreshLeaderBoard(true);
    }

    public void setTaskInfo(List<TaskInfo> tInfo){
        lstTaskInfo = tInfo;
    }

    /**
     * Has no data of its own; the count, the items and the rows all come from the outer
     * lstLeaderBoard.
     */
    public class LeaderBoardAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;


        public LeaderBoardAdapter(Context context) {
            mContext = context;
            this.mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return lstLeaderBoard.size();
        }

        @Override
        public Object getItem(int position) {
            return lstLeaderBoard.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LeaderBoard entity = lstLeaderBoard.get(position);
            // Inflates and looks up the child views once per recycled row, then caches them in the
            // tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.leader_board_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtOrder = (TextView) convertView.findViewById(R.id.txtOrder);
                viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
                viewHolder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
                viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                viewHolder.progressBar = (TreasureProgressBar)  convertView.findViewById(R.id.progressBar);
                viewHolder.loContainer = (RelativeLayout) convertView.findViewById(R.id.loContainer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtOrder.setText(String.valueOf(entity.getLbIndex()));
            viewHolder.txtUserName.setText(entity.getLbUserName());

            // The duration is in seconds and is shown as H:MM:SS. For example 3725 gives hour 1,
            // minute 2 and second 5, shown as "1:02:05", while 125 gives "00:02:05". Only a zero
            // hour is padded.
            long hour = entity.getLbDuration()/3600;
            long minute = (entity.getLbDuration()/60)%60;
            long second = entity.getLbDuration()%60;
            viewHolder.txtDuration.setText((hour==0?"00":hour)+ ":" + (minute<10?"0"+minute:minute) + ":"+ (second<10?"0"+second:second));


            // Integer percentage of tasks done: 3 of 4 gives 300/4 = 75, and 1 of 3 gives 33
            // because the result is truncated.
            viewHolder.progressBar.setProgress(entity.getLbCount() * 100/ lstTaskInfo.size());


            // The icon is hidden for UNKNOWN and made visible again otherwise, because a recycled
            // view may carry the hidden state over.
            if(entity.getLbUserGender()== GenderType.UNKNOWN){
                viewHolder.imgGender.setVisibility(View.GONE);
            }else{
                viewHolder.imgGender.setVisibility(View.VISIBLE);
                if(entity.getLbUserGender()== GenderType.MALE){
                    viewHolder.imgGender.setImageResource(R.drawable.icon_male);
                }else if (entity.getLbUserGender()== GenderType.FEMALE){
                    viewHolder.imgGender.setImageResource(R.drawable.icon_female);
                }
            }


            String imageUrl = entity.getLbUserPhoto();
            // A null or empty photo path falls back to the bundled default head, and any other
            // path is resolved against the server URL.
            if(imageUrl == null || "".equals(imageUrl)){
                ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head,viewHolder.imgHead, 500);
            }else{
                ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/" + imageUrl,viewHolder.imgHead, 500);
            }

            // Matches the row's user id against the logged-in user's phone. Both branches set the
            // background so that a recycled row does not keep the previous highlight.
            if(entity.getLbUserId().equals(TreasureApplication.getInstance().getUserInfo().getUiPhone())){
                viewHolder.loContainer.setBackgroundResource(R.color.blue_bg);
            }else{
                viewHolder.loContainer.setBackgroundResource(R.color.white_bg);
            }

            return convertView;
        }
    }

    /**
     * Holds the looked-up child views of one row, and is stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView txtOrder;
        public TextView txtUserName;
        public TextView txtDuration;
        public ImageView imgGender;
        public ImageView imgHead;
        public TreasureProgressBar progressBar;
        public RelativeLayout loContainer;
    }
}
