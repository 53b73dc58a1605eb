/*
 * Hosts a three-tab screen (summary, task list, battle) in a child fragment manager, switching
 * tabs by hiding every sub-fragment and then adding or showing the chosen one. The host receives a
 * MissionInfo and a MatchStat through the two public update methods, and the tab code reads
 * matchStat, so it must be set before tab 1 or 2 is chosen. When msParty is 2 or more, the list
 * and battle tabs first ask the server which group the user has joined and save a found group
 * through GroupManager. If the user has joined no group, they fetch every group and open
 * ChooseGroupWindow so the user can join one. Joining saves the group and opens the list tab;
 * leaving the window without a group falls back to the summary tab.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.GroupManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdChooseMatchGroup;
import com.jalsarel.webserverar.command.CmdGetMatchGroup;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;

/**
 * currentIndex is the state that the asynchronous network callbacks check to tell whether the user
 * is still on the tab that started a request.
 */
public class GroupedTaskNavFragment extends Fragment {
	/**
	 * Extra key put on the SWITCH_MISSION_TASK broadcast that onResume sends when no user is
	 * logged in; its value there is true.
	 */
	public static String SWITCH_TYPE = "SWITCH_TYPE";
	public static String MISSION_INFO = "MISSION_INFO";
	public static String MATCH_INFO = "MATCH_INFO";
	
	public static boolean needRefresh = false; 
	
	//总结页
	private TaskSummarySubFragment taskSummarySubFragment;
	//列表
	private GroupedTaskListSubFragment groupedTaskListSubFragment;
	//对战页
	private GroupedBattleSubFragment groupedBattleSubFragment;
	//管理器
	private FragmentManager fManager;
	
	private LinearLayout navBar;
	private RelativeLayout loSummary;
	private RelativeLayout loTaskList;
	private RelativeLayout loBattle;
	/**
	 * Underline views, visible only under the selected tab; clearChoice sets all three to GONE.
	 */
	private View lineSummary;
	private View lineTaskList;
	private View lineBattle;
	/**
	 * Tab labels, colored content_text when selected and disabled_text otherwise.
	 */
	private TextView txtSummary;
	private TextView txtTaskList;
	private TextView txtBattle;
	
	/**
	 * Assigned only by updateMissionInfo(MissionInfo); passed to the sub-fragments and used by
	 * refresh to build group image URLs.
	 */
	private MissionInfo missionInfo;
	/**
	 * Assigned only by updateMatchStat; supplies party size, mission id, version and player limit,
	 * and tabs 1 and 2 and ChooseGroupWindow dereference it with no null check.
	 */
	private MatchStat matchStat;
	
	//当前选择
	private int currentIndex;
	
	//选择的组
	private MatchGroup group;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_task_nav, container, false);
		loSummary = (RelativeLayout) view.findViewById(R.id.loSummary);
		loTaskList = (RelativeLayout) view.findViewById(R.id.loTaskList);
		loBattle = (RelativeLayout) view.findViewById(R.id.loBattle);
		lineSummary = view.findViewById(R.id.lineSummary);
		lineTaskList = view.findViewById(R.id.lineTaskList);
		lineBattle = view.findViewById(R.id.lineBattle);
		txtSummary = (TextView) view.findViewById(R.id.txtSummary);
		txtTaskList = (TextView) view.findViewById(R.id.txtTaskList);
		txtBattle = (TextView) view.findViewById(R.id.txtBattle);
		navBar = (LinearLayout) view.findViewById(R.id.navBar);
		
		// One listener serves all three tab containers and maps each view id to a tab index.
		View.OnClickListener clickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {  
		        case R.id.loSummary:
		        	setChoiceItem(0);
		        	break;  
		        case R.id.loTaskList:
		        	setChoiceItem(1);
		        	break;
		        case R.id.loBattle:
		        	setChoiceItem(2);
		        	break;
		    }
		}
		};
		loSummary.setOnClickListener(clickListener);
		loTaskList.setOnClickListener(clickListener);
		loBattle.setOnClickListener(clickListener);
		//获取fragment管理器
		fManager = this.getChildFragmentManager();
		//初始化默认显示第一个Fragment
		setChoiceItem(0);
		
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When getUserInfo() returns null, sending the broadcast is the only action taken, because
		// tabs 1 and 2 read the user's phone number.
		if(TreasureApplication.getInstance().getUserInfo() == null) {
			//用户未登录, 发送切换广播
			Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
			msgIntent.putExtra(SWITCH_TYPE, true);
	
			//发送
	    	TreasureApplication.getInstance().sendBroadcast(msgIntent);
		}else {
			// By this point setChoiceItem(0) in onCreateView has created the summary fragment, so
			// the push below finds it.
			updateMissionInfo();
    	}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again pushes the current mission info to the summary and resets to tab
		// 0, dropping whichever tab was selected before.
		if(!hidden) {
			updateMissionInfo();
			setChoiceItem(0);
    	}
	}
	//选择方法
	public void setChoiceItem(int index){
		// currentIndex is recorded first so that replies to requests started earlier can compare
		// against it. Index 0 finishes within this call. For tabs 1 and 2 in party mode, the outer
		// transaction only hides, and the highlight and content appear later from the reply
		// through showList or showBattle. Any other index leaves every tab cleared and hidden.
		currentIndex = index;
		//开启事务，fragment的控制是由事务来实现的
		FragmentTransaction fTransaction = fManager.beginTransaction();
		clearChoice();//清空, 重置选项, 隐藏所有Fragment
		hideFragments(fTransaction);
		switch (index) {
		case 0:
			lineSummary.setVisibility(View.VISIBLE);
			txtSummary.setTextColor(getResources().getColor(R.color.content_text));
			// Sub-fragments are created once and reused; later selections only show them, so their
			// state survives tab switches.
			if(taskSummarySubFragment == null){
				//如果taskSummarySubFragment为空，则创建一个并添加到界面上
				taskSummarySubFragment = new TaskSummarySubFragment();
				fTransaction.add(R.id.content, taskSummarySubFragment);
			}else {
				//如果taskSummarySubFragment不为空，则直接将它显示出来
				fTransaction.show(taskSummarySubFragment);
			}
			
			break;
		case 1:
			//组队模式: 已加入组则直接显示, 未加入组则弹出组队选择窗口
			if(matchStat.getMsParty() >= 2) {
				//获取已加入的组
				CmdGetMatchGroup cmdGetMatchGroup = new CmdGetMatchGroup();
			    
				// This first query passes USER_ID, the user's phone number, with the mission id
				// and version, to ask for the group this user has already joined.
				cmdGetMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
				cmdGetMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
				cmdGetMatchGroup.getParams().put("USER_ID", TreasureApplication.getInstance().getUserInfo().getUiPhone());
				// The request is asynchronous: setChoiceItem returns and commits before any reply,
				// and the handlers act on the fields and on currentIndex as they are when the
				// reply arrives.
				TreasureHttpClient.get(cmdGetMatchGroup, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							// parseResult turns the JSON result list into MatchGroup objects; a
							// BusinessException goes to ExceptionManager and a JSONException is
							// caught with no action.
							final List<MatchGroup> lstReturn = cmdGetMatchGroup.parseResult(JSonUtil.parseJSonResultList(response));
			            	
			            	//尚未加入组的情况
			            	if(lstReturn == null || lstReturn.size() == 0) {
			            		//获取组队列表
								CmdGetMatchGroup cmdGetMatchGroup = new CmdGetMatchGroup();
							    
								// Same command without USER_ID; its result is the list of groups
								// offered in the picker.
								cmdGetMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
								cmdGetMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
								
								TreasureHttpClient.get(cmdGetMatchGroup, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] response) {
										try {
											final List<MatchGroup> lstReturn = cmdGetMatchGroup.parseResult(JSonUtil.parseJSonResultList(response));
											
								            //选择组弹出显示
											new ChooseGroupWindow(GroupedTaskNavFragment.this.getActivity(), GroupedTaskNavFragment.this.getView(), lstReturn);
										} catch (BusinessException e) {
											ExceptionManager.handlerException(e);
										} catch (JSONException e) {

										}
									}

									// A failed request does nothing, so the tab stays cleared and
									// the content area shows no sub-fragment.
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
									}

									@Override
									public void onRetry(int retryNo) {
										// called when request is retried
									}
								});
				            
			            	}else {
			            		//保存已加入的组
			            		GroupManager.saveMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), lstReturn.get(0));
			            		// A reply that comes after another tab was chosen shows nothing.
			            		if (currentIndex == 1) {
				                    showList();
			            		}
			            	}
						} catch (BusinessException e) {
							ExceptionManager.handlerException(e);
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}
				});
				
			}else {
        		// With msParty below 2 no group lookup is made, and the list opens at once in its
        		// own transaction, committed before the outer one.
        		showList();
        	}
			
			break;
		// Mirrors case 1 step for step and ends in showBattle when a joined group is found and tab
		// 2 is still current.
		case 2:
			//组队模式: 已加入组则直接显示, 未加入组则弹出组队选择窗口
			if(matchStat.getMsParty() >= 2) {
				//获取已加入的组
				CmdGetMatchGroup cmdGetMatchGroup = new CmdGetMatchGroup();
			    
				cmdGetMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
				cmdGetMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
				cmdGetMatchGroup.getParams().put("USER_ID", TreasureApplication.getInstance().getUserInfo().getUiPhone());
				TreasureHttpClient.get(cmdGetMatchGroup, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							final List<MatchGroup> lstReturn = cmdGetMatchGroup.parseResult(JSonUtil.parseJSonResultList(response));
			            	
			            	//尚未加入组的情况
			            	if(lstReturn == null || lstReturn.size() == 0) {
			            		//获取组队列表
								CmdGetMatchGroup cmdGetMatchGroup = new CmdGetMatchGroup();
							    
								cmdGetMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
								cmdGetMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
								
								TreasureHttpClient.get(cmdGetMatchGroup, new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] response) {
										try {
											final List<MatchGroup> lstReturn = cmdGetMatchGroup.parseResult(JSonUtil.parseJSonResultList(response));
											
								            //选择组弹出显示
											new ChooseGroupWindow(GroupedTaskNavFragment.this.getActivity(), GroupedTaskNavFragment.this.getView(), lstReturn);
										} catch (BusinessException e) {
											ExceptionManager.handlerException(e);
										} catch (JSONException e) {

										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
									}

									@Override
									public void onRetry(int retryNo) {
										// called when request is retried
									}
								});
				            
			            	}else {
			            		//保存已加入的组
			            		GroupManager.saveMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), lstReturn.get(0));
			            		// Same guard against late replies as tab 1: the battle view opens
			            		// only if tab 2 is still current.
			            		if (currentIndex == 2) {
				                    showBattle();
			            		}
			            	}
						} catch (BusinessException e) {
							ExceptionManager.handlerException(e);
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					}

					@Override
					public void onRetry(int retryNo) {
						// called when request is retried
					}
				});
				
			}else {
				showBattle();
        	}
			
			break;

		default:
			break;
		}
		
		// Commits the hides and, for tab 0, the add or show; for tabs 1 and 2 the content fragment
		// goes through a separate transaction in showList or showBattle.
		fTransaction.commit();//提交事务
	}
	//将所有的Fragment都设置为默认状态
	private void hideFragments(FragmentTransaction fTransaction){
		// Each sub-fragment stays null until its tab is first opened, hence the checks.
		if(taskSummarySubFragment != null){
			fTransaction.hide(taskSummarySubFragment);
		}
		if(groupedTaskListSubFragment != null){
			fTransaction.hide(groupedTaskListSubFragment);
		}
		if(groupedBattleSubFragment != null){
			fTransaction.hide(groupedBattleSubFragment);
		}
		
	}
	//清空上一个图标选择
	private void clearChoice(){
		// Resets all three tabs to the unselected look; the caller then highlights only the chosen
		// one.
		lineSummary.setVisibility(View.GONE);
		lineTaskList.setVisibility(View.GONE);
		lineBattle.setVisibility(View.GONE);
		
		txtSummary.setTextColor(getResources().getColor(R.color.disabled_text));
		txtTaskList.setTextColor(getResources().getColor(R.color.disabled_text));
		txtBattle.setTextColor(getResources().getColor(R.color.disabled_text));
	}
	
	/**
	 * Highlights the list tab, adds or shows the list fragment in its own transaction, and then
	 * hands it the current missionInfo and matchStat. It is called both from setChoiceItem and
	 * from server replies, so it does not use the caller's transaction. For a new fragment, the
	 * values are set on the object before the transaction runs.
	 */
	private void showList() {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		lineTaskList.setVisibility(View.VISIBLE);
		txtTaskList.setTextColor(getResources().getColor(R.color.content_text));
		if(groupedTaskListSubFragment == null){
			//如果groupedTaskListSubFragment为空，则创建一个并添加到界面上
			groupedTaskListSubFragment = new GroupedTaskListSubFragment();
			fTransaction.add(R.id.content, groupedTaskListSubFragment);
		}else {
			//如果groupedTaskListSubFragment不为空，则直接将它显示出来
			fTransaction.show(groupedTaskListSubFragment);
		}
		
		groupedTaskListSubFragment.setMissionInfo(missionInfo);
		groupedTaskListSubFragment.setMatchStat(matchStat);

	    fTransaction.commit();//提交事务
	}
	
	/**
	 * Battle-tab counterpart of showList, with the same steps applied to groupedBattleSubFragment.
	 */
	private void showBattle() {
		FragmentTransaction fTransaction = fManager.beginTransaction();
		lineBattle.setVisibility(View.VISIBLE);
		txtBattle.setTextColor(getResources().getColor(R.color.content_text));
		if(groupedBattleSubFragment == null){
			//如果groupedBattleSubFragment为空，则创建一个并添加到界面上
			groupedBattleSubFragment = new GroupedBattleSubFragment();
			fTransaction.add(R.id.content, groupedBattleSubFragment);
		}else {
			//如果groupedBattleSubFragment不为空，则直接将它显示出来
			fTransaction.show(groupedBattleSubFragment);
		}
		
		groupedBattleSubFragment.setMissionInfo(missionInfo);
		groupedBattleSubFragment.setMatchStat(matchStat);

	    fTransaction.commit();//提交事务
	}
	
	/**
	 * Pushes the stored missionInfo into the summary fragment; this is called from onResume and
	 * onHiddenChanged.
	 */
	private void updateMissionInfo() {
		taskSummarySubFragment.setMissionInfo(missionInfo);
	}
	
	/**
	 * Only stores the value; it reaches the sub-fragments at the next updateMissionInfo() or tab
	 * show.
	 */
	public void updateMissionInfo(MissionInfo mInfo) {
		missionInfo = mInfo;
	}
	
	/**
	 * Only stores the value; it must be set before tab 1 or 2 is chosen or ChooseGroupWindow
	 * opens.
	 */
	public void updateMatchStat(MatchStat ms) {
		matchStat = ms;
	}
	
	/**
	 * Full-screen picker for joining a group, with two to four slots. btnChoose sends the choice;
	 * btnCancel cancels back to the summary tab.
	 */
	public class ChooseGroupWindow extends PopupWindow {
		/**
		 * Current group list; the reload button replaces it, and the slot listeners read it at
		 * click time.
		 */
		private List<MatchGroup> lGroup;
	    /**
	     * Slots 1 and 2 are bound when the list has at least two groups, slot 3 at three or more,
	     * and slot 4 only at exactly four; unbound slots stay null.
	     */
	    private ImageView imgGroup1;
	    private ImageView imgGroup2;
	    private TextView number1;
	    private TextView number2;
	    private ImageView imgGroup3;
	    private TextView number3;
	    private RelativeLayout loCount4;
	    private ImageView imgGroup4;
	    private TextView number4;
	    /**
	     * Set together with selectedGroupId by a slot click; btnChoose stays disabled until then,
	     * so both are non-null when a choice is sent.
	     */
	    private MatchGroup selectedGroup;
	    private String selectedGroupId;


	    /**
	     * Builds, wires and shows the popup in one step, so constructing it is enough to display
	     * it over parent.
	     */
	    public ChooseGroupWindow(Context context, View parent, List<MatchGroup> lstGroup) {
	    	this.lGroup = lstGroup;
	    	// More than two groups selects the 2x2 layout, otherwise 2x1; for example, 3 groups
	    	// selects 2x2 and the fourth cell is hidden below.
	    	View view = View.inflate(context, lstGroup.size() > 2 ? R.layout.select_group_2x2 : R.layout.select_group_2x1 , null);
	    	view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
	    	RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup); 
	    	ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
	    	Button btnReload = (Button) view.findViewById(R.id.btnReload);
			// Reload fetches the group list again without USER_ID and redraws the slots; it does
			// not rebind slots or clear the current selection.
			btnReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//重新获取组队信息
					CmdGetMatchGroup cmdGetMatchGroup = new CmdGetMatchGroup();
				    
					cmdGetMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
					cmdGetMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
					
					TreasureHttpClient.get(cmdGetMatchGroup, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							try {
								// Reload replaces lGroup and redraws images and counts. The slot
								// click listeners read lGroup, so they pick from the new list.
								ChooseGroupWindow.this.lGroup = cmdGetMatchGroup.parseResult(JSonUtil.parseJSonResultList(response));
								refresh(lGroup);
							} catch (BusinessException e) {
								ExceptionManager.handlerException(e);
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						}

						@Override
						public void onRetry(int retryNo) {
							// called when request is retried
						}
					});
				}
			});
			// Final so that the slot listeners can enable it once a group is picked.
			final Button btnChoose = (Button) view.findViewById(R.id.btnChoose);
	    	btnChoose.setEnabled(false);
	    	Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnChoose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the picked group id with the mission id and version; no USER_ID param
					// is added here.
					CmdChooseMatchGroup cmdChooseMatchGroup = new CmdChooseMatchGroup();
				    
					cmdChooseMatchGroup.getParams().put("MISSION_ID", matchStat.getMsMiId());
					cmdChooseMatchGroup.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
					cmdChooseMatchGroup.getParams().put("GROUP_ID", selectedGroupId);
					
					TreasureHttpClient.get(cmdChooseMatchGroup, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							try {
								// If parsing throws, the group is not saved and the window stays
								// open. The save comes before dismiss, so the dismiss listener
								// finds a group and does not jump back to the summary tab.
								cmdChooseMatchGroup.parseResult(JSonUtil.parseJSonResultString(response));
								//保存组队结果
								GroupManager.saveMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), selectedGroup);
								//关闭窗口，显示列表
								ChooseGroupWindow.this.dismiss();
								
				                showList();
								
							} catch (BusinessException e) {
								ExceptionManager.handlerException(e);
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						}

						@Override
						public void onRetry(int retryNo) {
							// called when request is retried
						}
					});
				}
			});
			// Cancel closes the window without a group and returns to the summary tab.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//关闭窗口，不设置组队
					ChooseGroupWindow.this.dismiss();
					//跳到汇总页
					setChoiceItem(0);
				}
			});
			
			// Slots 1 and 2 are bound together; with fewer than two groups no slot is bound.
			if(lstGroup.size() >= 2) {
		    	imgGroup1 = (ImageView) view.findViewById(R.id.imgGroup1);
		    	imgGroup2 = (ImageView) view.findViewById(R.id.imgGroup2);
		    	number1 = (TextView) view.findViewById(R.id.number1);
		    	number2 = (TextView) view.findViewById(R.id.number2);
		    	imgGroup1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The picked image becomes fully opaque and the others fade to 0.4; slots
						// 3 and 4 are null-checked because they exist only with three or four
						// groups.
						imgGroup1.setAlpha(1.0f);
						imgGroup2.setAlpha(0.4f);
						if(imgGroup3 != null) {
							imgGroup3.setAlpha(0.4f);
						}
						if(imgGroup4 != null) {
							imgGroup4.setAlpha(0.4f);
						}
						// Reads index 0 of lGroup at click time, so after a reload slot 1 maps to
						// the new list's first group.
						selectedGroup = lGroup.get(0);
						selectedGroupId = lGroup.get(0).getGroupId();
				    	btnChoose.setEnabled(true);
					}
				});
		    	imgGroup2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgGroup1.setAlpha(0.4f);
						imgGroup2.setAlpha(1.0f);
						if(imgGroup3 != null) {
							imgGroup3.setAlpha(0.4f);
						}
						if(imgGroup4 != null) {
							imgGroup4.setAlpha(0.4f);
						}
						selectedGroup = lGroup.get(1);
						selectedGroupId = lGroup.get(1).getGroupId();
				    	btnChoose.setEnabled(true);
					}
				});
			}
		    	
			if(lstGroup.size() >= 3) {
		    	imgGroup3 = (ImageView) view.findViewById(R.id.imgGroup3);
		    	number3 = (TextView) view.findViewById(R.id.number3);
		    	// With exactly three groups, the 2x2 layout's fourth cell, loCount4, is hidden.
		    	if(lstGroup.size() == 3) {
		    		loCount4 = (RelativeLayout) view.findViewById(R.id.loCount4);
		    		loCount4.setVisibility(View.GONE);
		    	}
		    	imgGroup3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgGroup1.setAlpha(0.4f);
						imgGroup2.setAlpha(0.4f);
						imgGroup3.setAlpha(1.0f);
						if(imgGroup4 != null) {
							imgGroup4.setAlpha(0.4f);
						}
						selectedGroup = lGroup.get(2);
						selectedGroupId = lGroup.get(2).getGroupId();
				    	btnChoose.setEnabled(true);
					}
				});
			}
			
			// Slot 4 is bound only for exactly four groups; with five or more, slots 1 to 3 are
			// bound and the rest are left out of the picker.
			if(lstGroup.size() == 4) {
		    	imgGroup4 = (ImageView) view.findViewById(R.id.imgGroup4);
		    	number4 = (TextView) view.findViewById(R.id.number4);
		    	imgGroup4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgGroup1.setAlpha(0.4f);
						imgGroup2.setAlpha(0.4f);
						imgGroup3.setAlpha(0.4f);
						imgGroup4.setAlpha(1.0f);
						selectedGroup = lGroup.get(3);
						selectedGroupId = lGroup.get(3).getGroupId();
				    	btnChoose.setEnabled(true);
					}
				});
			}
			// Fills images and counts after the slots are bound, since refresh skips any slot that
			// is still null.
			refresh(lstGroup);
	    	
	        //设置弹出窗口的宽度
	        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        //设置弹出窗口的高度
	        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);    
	    
	        // Focusable lets the back key dismiss the popup, which fires the dismiss listener
	        // below.
	        this.setFocusable(true);   
	        this.setOutsideTouchable(true);
	        // The back key also dismisses the window. Unless a group was joined, that returns to
	        // the summary tab, as the cancel button does.
	        this.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// After a successful join the group is saved before dismiss, so this lookup
					// finds it and the list tab is kept.
					if (GroupManager.getMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone()) == null) {
						setChoiceItem(0);
					}
				}
			});
	        
	    
	        this.setContentView(view);
	    	
	    
	        //显示窗口   
	    this.showAtLocation(parent, Gravity.CENTER, 0, 0);    
	    
	
	    this.update();    
	    }
		
	/**
	 * Integer division of msLimit by the group count gives each group's cap. With msLimit 10 and 3
	 * groups, max is 3, and a group with 2 users shows "2/3". Slots the window did not bind when
	 * it was created are skipped.
	 */
	private void refresh(List<MatchGroup> lstGroup) {
			//计算每组最大人数
			int max = matchStat.getMsLimit()/lstGroup.size();
			for(int i = 0; i < lstGroup.size(); i++) {
				MatchGroup mGroup = lstGroup.get(i);
				if(i == 0) {
					// The image URL is built by MissionManager.getResourceUrl from the group's URL
					// and missionInfo's mission id; the text is users joined over the per-group
					// cap.
					ImageUtil.displayImage(MissionManager.getResourceUrl(mGroup.getGroupUrl(), missionInfo.getMiId()), imgGroup1);
					number1.setText(mGroup.getUserCount() + "/" + max);
				}else if(i == 1) {
					ImageUtil.displayImage(MissionManager.getResourceUrl(mGroup.getGroupUrl(), missionInfo.getMiId()), imgGroup2);
					number2.setText(mGroup.getUserCount() + "/" + max);
				}else if(i == 2 && imgGroup3 != null) {
					ImageUtil.displayImage(MissionManager.getResourceUrl(mGroup.getGroupUrl(), missionInfo.getMiId()), imgGroup3);
					number3.setText(mGroup.getUserCount() + "/" + max);
				}else if(i == 3 && imgGroup4 != null) {
					ImageUtil.displayImage(MissionManager.getResourceUrl(mGroup.getGroupUrl(), missionInfo.getMiId()), imgGroup4);
					number4.setText(mGroup.getUserCount() + "/" + max);
				}
			}
			
		}
	}
}
