/*
 * Runs a timed exam. getPaper fetches the paper and initPaper builds one ViewPager page per
 * question, followed by a final answer-sheet page. Three structures are indexed by the same page
 * position and change together as options are clicked: resultsList, topictypeMap and scantronData.
 * submitBean holds the submission; loadData creates it before the paper reply arrives, and
 * initPaper then attaches resultsList to it. The paper is posted by submitAnswer, either after the
 * user confirms on the answer sheet or when the countdown ends.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.CountDownTimer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.CantronAdapter;
import com.jalnetia.xheducation.adapter.ExamOptionAdapter;
import com.jalnetia.xheducation.adapter.ExamPaperAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.ExamPaperBean;
import com.jalnetia.xheducation.bean.SubmitAnswerResultBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 考试
 */
public class ExamPaperAct extends BaseAct implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private LayoutInflater layoutInflater;
	private final String TAG = "ExamPaperAct";
	private ViewPager mViewPager;
	private ExamPaperAdapter examAdapter;
	private ImageButton rightIB, leftIB;
	private TextView currentItemTV, questiontypeTV, titleTV, persionInfo;
	/**
	 * The answer-sheet page is inflated once and always added as the last page; its submit button
	 * and list are looked up from this view.
	 */
	private View scantronView;
	private ListView scantronListView;

	/**
	 * TopicType holds the type of the question group initPaper is currently building.
	 */
	private String UserID, YearNum, UnionID, TopicType;
	/**
	 * One entry per question group, in paper order; it is handed to the answer-sheet adapter
	 * beside scantronData.
	 */
	private List<String> TopicTypes;
	private TextView timeTV;
	private Button submitBtn;
	private MaterialDialog materialDialog;
	/**
	 * Exam length in minutes, taken from the paper's TestTime.
	 */
	private int examTime;
	private CountDownTimer timer;
	private List<ExamPaperBean.PaperQuestionListEntity> bigQuestions;
	private List<ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity> smallQuestions;
	/**
	 * One entry per question, in page order. An empty SubmitOptions string means the question is
	 * unanswered.
	 */
	private List<SubmitAnswerResultBean.AnswerResultsEntity> resultsList;
	private List<View> views;
	/**
	 * Maps each question's page position to its group's type, so the click handler can tell which
	 * scantronData list to update.
	 */
	private Map<Integer, String> topictypeMap;
	/**
	 * One Boolean list per group, with one flag per question. A flag turns true when the question
	 * has an answer.
	 */
	private List<List<Boolean>> scantronData;
	private SubmitAnswerResultBean submitBean;
	private SubmitAnswerResultBean.AnswerResultsEntity resultsEntity = null;

	@Override
	protected int loadLayout() {

		return R.layout.activity_exampaper;
	}

	@Override
	protected void findView() {
		mViewPager = findViewById(R.id.vp_exampaper);
		timeTV = findViewById(R.id.tv_exampaper_time);
		layoutInflater = getLayoutInflater();
		currentItemTV = findViewById(R.id.tv_exampaper_CurrentItem);

		titleTV = findViewById(R.id.tv_titlebar_title);
		titleTV.setText("限时考试");
		leftIB = findViewById(R.id.ib_titlebar_left);
		rightIB = findViewById(R.id.ib_titlebar_right);
		scantronView = LayoutInflater.from(this).inflate(R.layout.vp_scantron, null);
		submitBtn = scantronView.findViewById(R.id.btn_submitanswer);
		persionInfo = findViewById(R.id.tv_exampaper_persioninfo);
	}

	@Override
	protected void regListener() {
		mViewPager.addOnPageChangeListener(this);
		leftIB.setOnClickListener(this);
		rightIB.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		//答案点击事件 在加载数据时已经监听
	}

	@Override
	protected void loadData() {
		// UserID and UnionID must be numeric strings, because they are passed to Integer.parseInt
		// below and a non-number would throw.
		UserID = ShareUtil.getS_Id();
		UnionID = ShareUtil.getUnionID() + "";
		YearNum = ShareUtil.getYearNum();
		//获取试卷
		getPaper();
		// getPaper only starts an asynchronous request, so submitBean exists before initPaper,
		// which writes into it, runs from the callback.
		submitBean = new SubmitAnswerResultBean();
		submitBean.setStartTime(TimeUtil.todayNow());
		submitBean.setUserID(Integer.parseInt(UserID));
		submitBean.setUnionID(Integer.parseInt(UnionID));
		submitBean.setCourseID(ShareUtil.getCourseId());
		submitBean.setKey(MD5Utils.encode("YOUR_API_KEY"));
	}

	private void getPaper() {
		if (!NetUtils.CheckNetwork(mContext)) {
			// Without a network, only the text is changed and no request is sent.
			setProgressDialogText("没有网络,请联网后重新进入");
		} else {
			showProgressDialog();
			setProgressDialogText("正在获取试卷");
			RequestParams params = new RequestParams("http://api.kj-service.example/YearCourses.asmx/GetYearCourseExame");
			params.addParameter("UserID", UserID);

			params.addParameter("YearNum", YearNum);
			params.addParameter("UnionID", UnionID);
			params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					removeProgressDialog();
					// The page list is rebuilt for each reply before initPaper fills it.
					views = new ArrayList<View>();
					scantronListView = scantronView.findViewById(R.id.lv_scantron);
					JsonObject jsonob = new JsonParser().parse(result).getAsJsonObject();
					String code = jsonob.get("Code").getAsString();
					String msg = jsonob.get("Msg").getAsString();
					// Code "0" means success; any other code shows Msg in a failure dialog.
					if (TextUtils.equals(code, "0")) {
						initPaper(jsonob);
					} else {
						showLoadFailDialog(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showLoadFailDialog("试卷获取失败" + ex.toString());
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * 初始化试卷
	 *
	 * @param jsonob 返回数据
	 */
	private void initPaper(JsonObject jsonob) {
		Gson gson = new Gson();
		//解析试卷bean
		JsonObject jsondata = jsonob.getAsJsonObject("Data");
		persionInfo.setText("姓名：" + jsondata.get("UserName").getAsString() + "\t\t "
				+ "身份证号：" + jsondata.get("IdCard").getAsString());
		// TestTime arrives as a string and is read as whole minutes for the timer.
		examTime = Integer.parseInt(jsondata.get("TestTime").getAsString());
		ExamPaperBean examPaperBean = gson.fromJson(jsondata, ExamPaperBean.class);
		bigQuestions = examPaperBean.getPaperQuestionList();
		topictypeMap = new HashMap<>();
		resultsList = new ArrayList<>();

		// A running page index across all groups, so topictypeMap keys match ViewPager positions.
		int count = 0;
		//试卷子类型
		TopicTypes = new ArrayList<>();
		//答题卡视图数据
		scantronData = new ArrayList<>();
		for (int i = 0; i < bigQuestions.size(); i++) {
			TopicType = bigQuestions.get(i).getTopicType();

			TopicTypes.add(TopicType);
			//存储每组选项是否已经选中
			List<Boolean> isCheckedList = new ArrayList<>();

			smallQuestions = bigQuestions.get(i).getQuestionsList();
			//大题的问题类型
			String questiontype = bigQuestions.get(i).getTopicIntroduction();
			for (int j = 0; j < smallQuestions.size(); j++) {
				isCheckedList.add(false);
				//提交的结果
				resultsEntity = new SubmitAnswerResultBean.AnswerResultsEntity();
				ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity questionsListEntity = smallQuestions.get(j);
				resultsEntity.setQuestionId(questionsListEntity.getSubjectID() + "");
				// Each question starts with an empty answer so the submit check counts it as
				// unanswered.
				resultsEntity.setSubmitOptions("");
				topictypeMap.put(count, TopicType);
				count++;
				//展示问题 和 答案
				View optionView = layoutInflater.inflate(R.layout.vp_examitem, mViewPager, false);
				//题目类型
				questiontypeTV = optionView.findViewById(R.id.tv_exampaper_questiontype);
				questiontypeTV.setText(questiontype);
				//题目
				TextView subjecttitleTV = optionView.findViewById(R.id.tv_subjecttitle);
				// Numbering restarts at 1 inside each group, while the page counter counts across
				// the whole paper.
				subjecttitleTV.setText((j + 1) + "." + questionsListEntity.getSubjectTitle());
				//答案
				List<ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity.OptionSelectionListEntity> optionSelectionList =
						questionsListEntity.getOptionSelectionList();
				ListView optionsLV = optionView.findViewById(R.id.lv_options);
				//如果是多选题选项可以多选，否就单选
				if (TopicType.equals("多选题")) {
					optionsLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				} else {
					optionsLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}

				List<Map<String, String>> data = new ArrayList<>();
				for (int m = 0; m < optionSelectionList.size(); m++) {
					Map<String, String> map = new HashMap<>();
					map.put("OptionsName", optionSelectionList.get(m).getOptionsName());
					map.put("OptionsValue", optionSelectionList.get(m).getOptionsValue());
					data.add(map);
				}
				ExamOptionAdapter optionAdapter = new ExamOptionAdapter(data);
				optionsLV.setAdapter(optionAdapter);
				optionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						//获取点击的答案索引   ABCDEF
						long[] checkedItemIds = optionsLV.getCheckedItemIds();
						String value = "";
						for (long checkedItemId : checkedItemIds) {
							// Each checked id is turned into a letter starting from 'A'. For
							// example, ids 0 and 2 give "AC".
							value += (char) ('A' + checkedItemId);
						}
						// Uses the visible page rather than the loop index, so the answer goes to
						// the question being shown.
						int mViewPagerCurrentItem = mViewPager.getCurrentItem();
						//选项改变，放置现在已经选择的答案
						resultsList.get(mViewPagerCurrentItem).setSubmitOptions(value);

						//根据问题效果给答题卡赋值
						//当选择答案时 答题卡 相应的选项变色
						if (topictypeMap.get(mViewPagerCurrentItem).equals("单选题")) {
							scantronData.get(0).set(mViewPagerCurrentItem, true);
						} else if (topictypeMap.get(mViewPagerCurrentItem).equals("多选题")) {
							if (TextUtils.isEmpty(value)) {
								// Unchecking every option of a multiple-choice question marks it
								// unanswered again.
								scantronData.get(1).set(mViewPagerCurrentItem - scantronData.get(0).size(), false);
							} else {
								scantronData.get(1).set(mViewPagerCurrentItem - scantronData.get(0).size(), true);
							}
							//多选题不自动进入下一题
							return;
						} else if (topictypeMap.get(mViewPagerCurrentItem).equals("判断题")) {
							scantronData.get(2).set(mViewPagerCurrentItem - scantronData.get(0).size() - scantronData.get(1).size(), true);
						}
						//进入下一题
						mViewPager.setCurrentItem(mViewPagerCurrentItem + 1);

					}

				});
				resultsList.add(resultsEntity);
				// The same list object is set each time, so submitBean always sees every answer
				// recorded so far.
				submitBean.setAnswerResults(resultsList);
				//所有的问题放进 view 中
				views.add(optionView);
			}
			// A group's flag list is added only after all its questions, so list positions follow
			// group order.
			scantronData.add(isCheckedList);

		}
		//views里面放置答案卡
		views.add(scantronView);
		//适配器
		examAdapter = new ExamPaperAdapter(views);
		mViewPager.setAdapter(examAdapter);
		// The last page is the answer sheet, so views.size() - 1 is the number of questions. For
		// example, 20 questions give 21 pages and show "1/20".
		currentItemTV.setText(Html.fromHtml("当前题目：<font color=\"#FF0000\"><strong>1</strong></font>/" + (views.size() - 1)));
		//计时器
		timer = new CountDownTimer(examTime * 60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// For example, 3,599,000 ms left shows 59 minutes 59 seconds.
				int minute = (int) (millisUntilFinished / 1000 / 60);
				int second = (int) (millisUntilFinished / 1000 % 60);
				timeTV.setText(Html.fromHtml("剩余时间：<font color=\"#FF0000\"><strong>" + minute
						+ "</strong></font>分<font color=\"#FF0000\"><strong>" + second + "</strong></font>秒"));
			}

			@Override
			public void onFinish() {
				// When time runs out, the current answers are submitted without asking.
				submitAnswer("时间到，自动交卷");
			}
		};
		timer.start();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// A new adapter is built each time the answer sheet is opened, so it shows the current
		// scantronData flags.
		if (position == views.size() - 1) {
			//如果是答题卡
			CantronAdapter cantronAdapter = new CantronAdapter(scantronData, TopicTypes, mViewPager);
			scantronListView.setAdapter(cantronAdapter);
			currentItemTV.setText(Html.fromHtml("<font color=\"#FF0000\"><strong>答题卡" + "</strong></font>"));
		} else {
			currentItemTV.setText(Html.fromHtml("当前题目：<font color=\"#FF0000\"><strong>"
					+ (position + 1) + "</strong></font>/" + (views.size() - 1)));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_titlebar_left:
				onBackPressed();
				break;
			//点击答题卡
			case R.id.ib_titlebar_right:
				// Before the paper has loaded there is no adapter, so the button does nothing.
				if (examAdapter == null) {
					break;
				}
				examAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(views.size() - 1);
				break;
			case R.id.btn_submitanswer:
				// Counts questions whose answer is still empty, so the dialog can say how many are
				// left.
				int i = 0;
				for (SubmitAnswerResultBean.AnswerResultsEntity resultsEntity : resultsList) {

					if (TextUtils.isEmpty(resultsEntity.getSubmitOptions())) {
						i++;
					}
				}
				materialDialog = new MaterialDialog(this);

				if (i > 0) {
					materialDialog.setMessage(String.format("还有%d道题没有做答，您确定交卷？", i));
				} else {
					materialDialog.setMessage("确定交卷？");
				}
				// The positive button carries the cancel label and only dismisses; the negative
				// button carries the confirm label and submits.
				materialDialog.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
						submitAnswer("正在提交答案");
					}
				}).show();
				break;

		}
	}

	private void submitAnswer(String text) {
		showProgressDialog();
		setProgressDialogText(text);
		// The same end time is stored in the submission and passed to the result screen.
		final String endtime = TimeUtil.todayNow();
		submitBean.setEndTime(endtime);
		Gson gson = new Gson();
		// The whole bean, with times, IDs, key and all answers, is sent as one JSON string
		// parameter.
		final String answer = gson.toJson(submitBean);
		RequestParams params = new RequestParams("http://api.kj-service.example/InsertExameResult.asmx/GetPaperResultAndArray");
		params.addParameter("JSONParameter", answer);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("fy", result);
				JsonObject backObject = new JsonParser().parse(result).getAsJsonObject();
				// The server's Msg is shown in a dialog whatever the code, before success is
				// checked.
				showLoadFailDialog(backObject.get("Msg").getAsString());
				String code = backObject.get("Code").getAsString();
				if (TextUtils.equals(code, "0")) {
					// On success, Data is an array and only its first element is read for the
					// score and result.
					JsonObject data = backObject.get("Data").getAsJsonArray().get(0).getAsJsonObject();
					//提交成功，进入考试结果
					Intent intent = new Intent(ExamPaperAct.this, ExamResultAct.class);
					intent.putExtra("Score", data.get("TestScore").getAsString());
					intent.putExtra("Result", data.get("Result").getAsString());
					intent.putExtra("Endtime", endtime);
					startActivity(intent);
					// Finishing triggers onDestroy, which stops the timer so it cannot submit a
					// second time.
					finish();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showLoadFailDialog("提交失败" + ex.toString());
				// On a failed request the activity stays open with its answers, so the user can
				// try again.
				delayedDismiss();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		materialDialog = new MaterialDialog(this);
		materialDialog.setMessage("您确定放弃本次考试？").setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving this way submits nothing, and onDestroy stops the countdown.
				finish();
			}
		}).setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开或交卷后不再自动交卷
		if (timer != null) {
			timer.cancel();
		}
	}
}
