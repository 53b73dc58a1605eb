/*
 * Shows a pull-to-refresh ranking of kill board items for one match, highest score first. The host
 * must call setMatchStat before the fragment resumes, because every refresh builds a
 * CmdGetKillBoardList request from that match's mission id and version. A refresh runs on resume,
 * when the fragment is shown again, and on pull-down. A successful response replaces
 * lstKillBoardItem, sorts it with OccupyComparator and notifies OccupyAdapter, which draws each
 * row from that shared field and highlights the signed-in user's row.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetKillBoardList;
import com.jalsarel.webserverar.matchgroup.KillBoardItem;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.GenderType;
import com.jalsarel.webserverar.types.KillBoardRequestType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class GroupedOccupyBoardSubFragment extends Fragment
{
    private MissionInfo missionInfo;
    /**
     * Supplies the mission id and version for every request, so it must be set before onResume;
     * refreshOccupyList dereferences it without a null check.
     */
    private MatchStat matchStat;
    private MatchGroup currentGroup;

    private PullToRefreshListView listView;
    private OccupyAdapter adapter;
    private RelativeLayout loContainer;

    /**
     * Shared by the response handler, which swaps in a new list, and OccupyAdapter, which reads
     * this field on every bind; it starts empty, so no rows show before the first response.
     */
    private List<KillBoardItem> lstKillBoardItem = new ArrayList<KillBoardItem>();

    /**
     * Bound to the thread that constructs the fragment; completion of the refresh spinner is
     * posted through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.leader_board, container, false);

        adapter = new OccupyAdapter(this.getContext());
        loContainer = (RelativeLayout) view.findViewById(R.id.loContainer);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Only the pull-down gesture is enabled in this mode, so onPullDownToRefresh is the
        // callback a user can trigger.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOccupyList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOccupyList(false);
            }
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Reloads the board each time the fragment goes from hidden to visible; hiding it triggers
        // no request.
        if(!hidden)
        {
            refreshOccupyList(false);
        }
    }

    @Override
    public void onResume()
    {
        // Every resume fetches a fresh board, so the ranking is never older than the last time the
        // screen came back.
        refreshOccupyList(false);

        super.onResume();
    }

    public void setMissionInfo(MissionInfo missionInfo)
    {
        this.missionInfo = missionInfo;
    }

    public void setMatchStat(MatchStat matchStat)
    {
        this.matchStat = matchStat;
    }

    public void setMatchGroup(MatchGroup matchGroup)
    {
        this.currentGroup = matchGroup;
    }

    private void refreshOccupyList(boolean pullUpRefresh)
    {
        final CmdGetKillBoardList cmdGetKillBoardList = new CmdGetKillBoardList();

        // The request names the match's mission and its version; TYPE is always
        // KillBoardRequestType.ALL here.
        cmdGetKillBoardList.getParams().put("MISSION_ID", matchStat.getMsMiId());
        cmdGetKillBoardList.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
        cmdGetKillBoardList.getParams().put("TYPE", String.valueOf(KillBoardRequestType.ALL));

        TreasureHttpClient.get(cmdGetKillBoardList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    // The field is given a new list rather than filled in place; the adapter reads
                    // the field on each call, so it sees the new list once notified.
                    lstKillBoardItem = cmdGetKillBoardList.parseResult(JSonUtil.parseJSonResultList(response));

                    OccupyComparator comparator = new OccupyComparator();
                    // Sorting happens before notifyDataSetChanged so list positions equal ranks
                    // when rows are drawn.
                    Collections.sort(lstKillBoardItem, comparator);

                    adapter.notifyDataSetChanged();

                    // The spinner is stopped in a posted task, which runs after the current
                    // callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });

                }
                catch(BusinessException e)
                {
                    // Business errors go to ExceptionManager; the previous rows stay on screen and
                    // only the spinner stops.
                    ExceptionManager.handlerException(e);
                    listView.onRefreshComplete();
                }
                catch(JSONException e)
                {
                    // A response that is not valid JSON just stops the spinner and keeps the
                    // previous rows.
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // HTTP or network failures likewise leave the last loaded list in place.
                listView.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * 比较器
     */
    public class OccupyComparator implements Comparator<KillBoardItem>
    {
        /**
         * Orders by score, highest first: scores 90 and 70 give -1, so 90 comes first; equal
         * scores give 0, and because Collections.sort is stable, tied items keep the order the
         * server sent.
         */
        @Override
        public int compare (KillBoardItem o1, KillBoardItem o2)
        {
            return (o1.getScore () > o2.getScore()) ? -1 : (o1.getScore () == o2.getScore())? 0 : 1;
        }
    }

    /**
     * Reads the enclosing fragment's lstKillBoardItem directly, so it has no list of its own and
     * always reflects the latest assignment.
     */
    public class OccupyAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * Set at the start of each getView to the item being drawn, then read by the rest of that
         * call.
         */
        KillBoardItem entity;

        public OccupyAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return lstKillBoardItem.size();
        }

        @Override
        public Object getItem(int position)
        {
            return lstKillBoardItem.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the position, so ids do not follow a given user across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            entity = lstKillBoardItem.get(position);
            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the tag; a recycled row gets the holder back from the tag instead of searching the
            // views again.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.grouped_occupy_board_item, null);
                holder = new ViewHolder();

                holder.imgHead = (ImageView)convertView.findViewById(R.id.imgHead);
                holder.imgGender = (ImageView)convertView.findViewById(R.id.imgGender);
                holder.txtOrder = (TextView)convertView.findViewById(R.id.txtOrder);
                holder.txtUserName = (TextView)convertView.findViewById(R.id.txtUserName);
                holder.txtRole = (TextView)convertView.findViewById(R.id.txtRole);
                holder.txtOccupy = (TextView)convertView.findViewById(R.id.txtOccupy);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // A null or empty path shows the default head drawable; otherwise the relative path is
            // joined to the server URL with "/", so "img/a.png" becomes the server URL followed by
            // "/img/a.png".
            if(entity.getUserUrl() != null && !"".equals(entity.getUserUrl()))
            {
                ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/" + entity.getUserUrl(), holder.imgHead, 500);
            }
            else
            {
                ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, holder.imgHead, 500);
            }

            // UNKNOWN hides the gender icon; MALE and FEMALE make it visible and pick the matching
            // drawable.
            if(entity.getGender() == GenderType.UNKNOWN)
            {
                holder.imgGender.setVisibility(View.GONE);
            }
            else
            {
                holder.imgGender.setVisibility(View.VISIBLE);
                if(entity.getGender() == GenderType.MALE)
                {
                    holder.imgGender.setImageResource(R.drawable.icon_male);
                }
                else if(entity.getGender() == GenderType.FEMALE)
                {
                    holder.imgGender.setImageResource(R.drawable.icon_female);
                }
            }

            // The rank is the item's index in the sorted list plus one, so the top scorer shows
            // "1".
            holder.txtOrder.setText(String.valueOf(lstKillBoardItem.indexOf(entity) + 1));
            holder.txtUserName.setText(entity.getUserName());
            holder.txtRole.setText(entity.getGroupName());
            holder.txtOccupy.setText(String.valueOf(entity.getScore()));

            // The row whose user id equals the signed-in user's phone gets board_bg; every other
            // row is set back to white_bg, so a recycled view does not carry the highlight to
            // another user.
            if(TreasureApplication.getInstance().getUserInfo().getUiPhone().equals(entity.getUserId()))
            {
                convertView.setBackgroundResource(R.color.board_bg);
            }
            else
            {
                convertView.setBackgroundResource(R.color.white_bg);
            }

            return convertView;
        }

    }

    /**
     * Holds the six child views of one row so that binding a recycled row needs no findViewById
     * calls.
     */
    static public class ViewHolder
    {
        public ImageView imgHead;
        public ImageView imgGender;
        public TextView txtOrder;
        public TextView txtUserName;
        public TextView txtRole;
        public TextView txtOccupy;
    }

}
