/*
 * Runs network requests on background threads and hands each result to a registered screen on the
 * thread that created the service. Screens add themselves to static lists, and the handler later
 * finds them there by class name. addNewTask stores the task and its parameter map in instance
 * fields and starts a thread running downloadRun, which calls doTask. doTask picks the API call by
 * task id, clears the map and posts a Message whose what is that id. The handler maps the id to a
 * screen and calls its refresh with the matching TaskType REF_ tag and the result.
 */
package com.eldera.android.qulishi.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class NineYaoService extends Service{
	/**
	 * Static, so it is shared by all instances. Access is guarded by locking the list itself.
	 * doTask clears it on every run, so it only holds tasks added since the last run began.
	 */
	private static ArrayList<Task> allTask = new ArrayList<Task>();

	/**
	 * These three registries are what the handler searches when a result arrives. A screen that is
	 * not registered makes its lookup return null, and the resulting exception is caught and
	 * printed by the handler. Adding the same screen twice keeps both entries.
	 */
	public static ArrayList<NineYaoActivity> allActivity = new ArrayList<NineYaoActivity>();
	public static ArrayList<NineYaoFragment> allFragment = new ArrayList<NineYaoFragment>();
	public static ArrayList<NineYaoFragmentActivity2> fragmentActivity2 = new ArrayList<NineYaoFragmentActivity2>();

	/**
	 * Assigned in the constructor, so static code can reach the most recently constructed
	 * instance.
	 */
	public static NineYaoService nineYaoService = null;

	/**
	 * onDestroy resets this to false.
	 */
	public static boolean isrun = false;
	public NetUtil netUtil = new NetUtil();

	private NineYaoApi api = new NineYaoApi();

	/**
	 * Parameters of the most recently added task. doTask reads them and clears them after the
	 * request.
	 */
	Map<String, String> map = null;

	private Context mContext = null;

	/**
	 * The most recently added task. downloadRun reads this field when its thread runs, not when
	 * the thread was started.
	 */
	private Task task = null;

	public static void addActivity(NineYaoActivity wa) {
		allActivity.add(wa);
	}

	public static void removeActivity(NineYaoActivity wa) {
		// ArrayList.remove(Object) removes only the first equal entry, so a screen added twice
		// needs two removals.
		allActivity.remove(wa);
	}

	public static void addFragment(NineYaoFragment wa) {
		allFragment.add(wa);
	}

	public static void removeFragment(NineYaoFragment wa) {
		allFragment.remove(wa);
	}

	public static void addFragmentActivity(NineYaoFragmentActivity2 wa) {
		fragmentActivity2.add(wa);
	}
	public static void removeFragmentActivity(NineYaoFragmentActivity2 wa) {
		fragmentActivity2.remove(wa);
	}

	 

	

	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			// Passes the field's current value. If another addNewTask call overwrites task first,
			// both threads can see the newer one.
			doTask(task);
		}

	};

	 

	public NineYaoService() {
		super();
		// Publishes this instance through the static nineYaoService field.
		nineYaoService = this;
	}

	 

	/**
	 * Each call starts its own thread. The task is queued in allTask, then the task and map fields
	 * are overwritten before the thread starts.
	 */
	public void addNewTask(Task ts) {
		Log.i("run", "1" + ts.getTaskID());
		synchronized (allTask) {
			allTask.add(ts);
		}
		task = ts;

		map = ts.getTaskParam();

		Log.i("run", ts.getTaskID() + "");
		new Thread(downloadRun).start();
	}
	
	/**
	 * Same as the single-argument form, but also keeps the caller's context in mContext.
	 */
	public void addNewTask(Task ts,Context context) {
		Log.i("run", "1" + ts.getTaskID());
		synchronized (allTask) {
			allTask.add(ts);
		}
		task = ts;

		map = ts.getTaskParam();
		mContext = context;

		Log.i("run", ts.getTaskID() + "");
		new Thread(downloadRun).start();
	}

	 


	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound. Callers reach it through the static
		// nineYaoService field instead.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isrun = false;
	}

	/**
	 * Matches on a substring of the fully qualified class name and returns the last registered
	 * match, or null if none matches. For example, "ArticleInfoToPushActivity" is found in
	 * com.eldera...ArticleInfoToPushActivity.
	 */
	public static NineYaoActivity getActivityByName(String name) {
		NineYaoActivity ia = null;

		for (NineYaoActivity ac : allActivity) {
			if (ac.getClass().getName().indexOf(name) >= 0) {
				ia = ac;
			}
		}
		return ia;

	}

	/**
	 * Needs an exact simple-name match, so "ListFragment" does not pick up ListFragmentCtwh or the
	 * other ListFragment variants. If several instances match, the last one registered wins.
	 */
	public static NineYaoFragment getFragmentByName(String name) {
		NineYaoFragment ia = null;

		for (NineYaoFragment ac : allFragment) {
			if (ac.getClass().getSimpleName().equals(name)) {
				ia = ac;
			}
		}
		return ia;

	}

	/**
	 * Substring match on the full class name, like getActivityByName, so the last registered match
	 * is returned.
	 */
	public static NineYaoFragmentActivity2 getFragmentActivityByName2(String name) {
		NineYaoFragmentActivity2 ia = null;

		for (NineYaoFragmentActivity2 ac : fragmentActivity2) {
			if (ac.getClass().getName().indexOf(name) >= 0) {
				ia = ac;
			}
		}
		return ia;

	}


	/**
	 * Runs the request for the given task and posts the result to the handler,
	 * using the task id as the message type.
	 */
	public void doTask(Task task) {
		// The message comes from the handler's pool. It is filled in on this worker thread, then
		// queued back to the handler.
		Message message = hand.obtainMessage();
		System.out.print("----" + task.getTaskID());
		// Empties the whole pending list, not just this task.
		synchronized (allTask) {
			allTask.clear();
		}
		// Ids 2 and 5 through 28 all call getArticleList with the same map and differ only in
		// which screen the handler routes the result to. An id with no case here leaves
		// message.obj null, and the message is still sent.
		switch (task.getTaskID()) {
		case TaskType.TASK_GETWHEELLIST:
			message.obj = api.getWheelList(map);
			// Clears the parameter map after the request has used it.
			map.clear();
			break;
		case TaskType.TASK_GETSYARTICLELIST:
			message.obj = api.getSYArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST2:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST3:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST4:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST5:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST6:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST7:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST8:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST9:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST10:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST11:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST12:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST13:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST14:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST15:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST16:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST17:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST18:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST19:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST20:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST21:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST22:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST23:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST24:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLELIST25:
			message.obj = api.getArticleList(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLEINFO:
			message.obj = api.getArticleInfo(map);
			map.clear();
			break;
		case TaskType.TASK_GETARTICLEINFOTOPUSH:
			message.obj = api.getArticleInfo(map);
			map.clear();
			break;
		case TaskType.TASK_CHECKUPDATE:
			message.obj = api.getUpdateInfo(map);
			map.clear();
			break;
		case TaskType.TASK_TICKLING:
			message.obj = api.getTicklingInfo(map);
			map.clear();
			break;
		case TaskType.TASK_CHECKUPDATE2:
			message.obj = api.getUpdateInfo(map);
			map.clear();
			break;
		case TaskType.TASK_COMMENT:
			message.obj = api.setComment(map);
			map.clear();
			break;
		case TaskType.TASK_GETCOMMENT:
			message.obj = api.getComment(map);
			map.clear();
			break;
		case TaskType.TASK_COMMENT2:
			message.obj = api.setComment(map);
			map.clear();
			break;
		case TaskType.TASK_GETCOMMENT2:
			message.obj = api.getComment(map);
			map.clear();
			break;
		
		
		}

		// The handler switches on what, so it must be the same id that chose the API call above.
		message.what = task.getTaskID();

		// Queues the result onto the handler's looper thread.
		hand.sendMessage(message);

	}

	/**
	 * Created by a field initializer, so the handler is tied to the looper of the thread that
	 * constructs the service. Each case looks up one screen and calls refresh with a REF_ tag. Any
	 * exception, including a null lookup, is printed and the message is dropped.
	 */
	public Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case TaskType.TASK_GETWHEELLIST:
					// Id 0 goes to IndexFragment with REF_GETWHEELLIST. IndexFragment also
					// receives ids 1 and 29.
					NineYaoService.getFragmentByName("IndexFragment").refresh(TaskType.REF_GETWHEELLIST,  msg.obj);
					break;
				case TaskType.TASK_GETSYARTICLELIST:
					NineYaoService.getFragmentByName("IndexFragment").refresh(TaskType.REF_GETSYARTICLELIST,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST:
					// Exact simple name ListFragment. The numbered list ids each go to their own
					// ListFragment subtype.
					NineYaoService.getFragmentByName("ListFragment").refresh(TaskType.REF_GETARTICLELIST,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST2:
					NineYaoService.getFragmentByName("ListFragmentCtwh").refresh(TaskType.REF_GETARTICLELIST2,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST3:
					NineYaoService.getFragmentByName("ListFragmentCygs").refresh(TaskType.REF_GETARTICLELIST3,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST4:
					NineYaoService.getFragmentByName("ListFragmentDldy").refresh(TaskType.REF_GETARTICLELIST4,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST5:
					NineYaoService.getFragmentByName("ListFragmentFyrw").refresh(TaskType.REF_GETARTICLELIST5,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST6:
					NineYaoService.getFragmentByName("ListFragmentGwmj").refresh(TaskType.REF_GETARTICLELIST6,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST7:
					NineYaoService.getFragmentByName("ListFragmentHg").refresh(TaskType.REF_GETARTICLELIST7,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST8:
					NineYaoService.getFragmentByName("ListFragmentJm").refresh(TaskType.REF_GETARTICLELIST8,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST9:
					NineYaoService.getFragmentByName("ListFragmentJsxw").refresh(TaskType.REF_GETARTICLELIST9,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST10:
					NineYaoService.getFragmentByName("ListFragmentLsj").refresh(TaskType.REF_GETARTICLELIST10,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST11:
					NineYaoService.getFragmentByName("ListFragmentLssdjt").refresh(TaskType.REF_GETARTICLELIST11,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST12:
					NineYaoService.getFragmentByName("ListFragmentLzp").refresh(TaskType.REF_GETARTICLELIST12,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST13:
					NineYaoService.getFragmentByName("ListFragmentScgf").refresh(TaskType.REF_GETARTICLELIST13,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST14:
					NineYaoService.getFragmentByName("ListFragmentShgs").refresh(TaskType.REF_GETARTICLELIST14,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST15:
					NineYaoService.getFragmentByName("ListFragmentSjs").refresh(TaskType.REF_GETARTICLELIST15,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST16:
					NineYaoService.getFragmentByName("ListFragmentWsbk").refresh(TaskType.REF_GETARTICLELIST16,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST17:
					NineYaoService.getFragmentByName("ListFragmentWywdq").refresh(TaskType.REF_GETARTICLELIST17,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST18:
					NineYaoService.getFragmentByName("ListFragmentXhydq").refresh(TaskType.REF_GETARTICLELIST18,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST19:
					NineYaoService.getFragmentByName("ListFragmentXsgs").refresh(TaskType.REF_GETARTICLELIST19,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST20:
					NineYaoService.getFragmentByName("ListFragmentXsqw").refresh(TaskType.REF_GETARTICLELIST20,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST21:
					NineYaoService.getFragmentByName("ListFragmentXsqy").refresh(TaskType.REF_GETARTICLELIST21,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST22:
					NineYaoService.getFragmentByName("ListFragmentXsrw").refresh(TaskType.REF_GETARTICLELIST22,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST23:
					NineYaoService.getFragmentByName("ListFragmentXswh").refresh(TaskType.REF_GETARTICLELIST23,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST24:
					NineYaoService.getFragmentByName("ListFragmentYs").refresh(TaskType.REF_GETARTICLELIST24,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLELIST25:
					NineYaoService.getFragmentByName("ListFragmentZsfy").refresh(TaskType.REF_GETARTICLELIST25,  msg.obj);
					break;
				case TaskType.TASK_GETARTICLEINFO:
					// ArticleInfoActivity is looked up in the fragment-activity registry. It also
					// receives the comment results for ids 32 and 33.
					NineYaoService.getFragmentActivityByName2("ArticleInfoActivity").refresh(TaskType.REF_GETARTICLEINFO, msg.obj);
					break;
				case TaskType.TASK_GETARTICLEINFOTOPUSH:
					// This screen is looked up in the activity registry. It also receives comment
					// ids 34 and 35.
					NineYaoService.getActivityByName("ArticleInfoToPushActivity").refresh(TaskType.REF_GETARTICLEINFOTOPUSH, msg.obj);
					break;
				case TaskType.TASK_CHECKUPDATE:
					NineYaoService.getFragmentByName("IndexFragment").refresh(TaskType.REF_CHECKUPDATE,  msg.obj);
					break;
				case TaskType.TASK_TICKLING:
					NineYaoService.getFragmentActivityByName2("TicklingActivity").refresh(TaskType.REF_TICKLING,  msg.obj);
					break;
				case TaskType.TASK_CHECKUPDATE2:
					// Ids 29 and 31 both call getUpdateInfo, but the result goes to IndexFragment
					// for 29 and to MoreActivity for 31.
					NineYaoService.getFragmentActivityByName2("MoreActivity").refresh(TaskType.REF_CHECKUPDATE2,  msg.obj);
					break;
				case TaskType.TASK_COMMENT:
					NineYaoService.getFragmentActivityByName2("ArticleInfoActivity").refresh(TaskType.REF_COMMENT,  msg.obj);
					break;
				case TaskType.TASK_GETCOMMENT:
					NineYaoService.getFragmentActivityByName2("ArticleInfoActivity").refresh(TaskType.REF_GETCOMMENT,  msg.obj);
					break;
				case TaskType.TASK_COMMENT2:
					NineYaoService.getActivityByName("ArticleInfoToPushActivity").refresh(TaskType.REF_COMMENT2,  msg.obj);
					break;
				case TaskType.TASK_GETCOMMENT2:
					NineYaoService.getActivityByName("ArticleInfoToPushActivity").refresh(TaskType.REF_GETCOMMENT2,  msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
