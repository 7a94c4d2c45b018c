package com.game.puzzle.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.youpai.tv.R;
import com.um.youpai.tv.utils.DateUtils;

/**
 * Result screen built from a step count and elapsed time, both fixed at construction and read in
 * onCreateView. They are kept in the arguments, so the system can make the screen again.
 */
public class GameScoreActivity extends Fragment {


    private TextView mGameTip;
    private TextView mGameResultTip;
    private TextView mGameResultTime;
    private TextView mGameResultPace;
    private TextView mGameResultCount;
    private int mPace;
    private int mTime;

    public static final String GAME_PACE = "pace";
    public static final String GAME_TIME = "time";
    public static final int RESULT_BACK = 0x101;
    public static final int RESULT_AGAIN = 0x102;
    public static final int RESULT_CHANGE = 0x103;

    //评分星级视图ID数组
    int[] starIds = {R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5};

    public GameScoreActivity()
    {
    }

    public GameScoreActivity(int pace, int time)
    {
        //获取传参数
        Bundle args = new Bundle();
        args.putInt(GAME_PACE, pace);
        args.putInt(GAME_TIME, time);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPace = getArguments().getInt(GAME_PACE);
        mTime = getArguments().getInt(GAME_TIME);

        View rootView = inflater.inflate(R.layout.activity_game_score, null);

        //根据Android View ID 从layout XML文件中获取需要操作的ID
        mGameTip = (TextView) rootView.findViewById(R.id.game_score_tip);
        mGameResultTip = (TextView) rootView.findViewById(R.id.game_score_result_tip);
        mGameResultTime = (TextView) rootView.findViewById(R.id.game_score_result_time);
        mGameResultPace = (TextView) rootView.findViewById(R.id.game_score_result_pace);
        mGameResultCount = (TextView) rootView.findViewById(R.id.game_score_result_count);

        // Hide all five stars first so showStars only has to reveal the first n.
        for (int i = 0; i < starIds.length; i++) {
            ImageView imageView = (ImageView) rootView.findViewById(starIds[i]);
            imageView.setVisibility(View.GONE);
        }

        // showScore rates by pace*time: up to 360 gives five stars, 361-32400 four, 32401-129600
        // three, 129601-360000 two, above that one. For example, 30 steps in 12 is 360 and earns
        // five stars. Zero steps or zero time scores 0 and also earns five stars.
        showScore(mPace, mTime,rootView);
        return rootView;
    }


    // 根据计步和计时展示成绩
    public void showScore(int pace, int time ,View view ) {

        //获取成绩 用时*次数
        int score = pace * time;

        //判断成绩 展示评分星级 不同结果展示不同内容
        if (score <= 100) {
            mGameTip.setText(getString(R.string.rating_fif_tip));
            mGameResultTip.setText(getString(R.string.rating_fif));
            showStars(5,view);
            // The shown count is random within this band's range, not derived from the score.
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(80, 150))));
        } else if (score <= 360 && score > 100) {
            mGameTip.setText(getString(R.string.rating_fif_tip));
            mGameResultTip.setText(getString(R.string.rating_fif));
            showStars(5,view);
            // Same five stars as the band above, but a higher random range.
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(300, 1000))));
        } else if (score <= 360000 && score > 129600) {
            mGameTip.setText(getString(R.string.rating_two_tip));
            mGameResultTip.setText(getString(R.string.rating_two));
            showStars(2,view);
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(5000, 10000))));
        } else if (score <= 129600 && score > 32400) {
            mGameTip.setText(getString(R.string.rating_three_tip));
            mGameResultTip.setText(getString(R.string.rating_three));
            showStars(3,view);
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(2000, 5000))));
        } else if (score <= 32400 && score > 360) {
            mGameTip.setText(getString(R.string.rating_four_tip));
            mGameResultTip.setText(getString(R.string.rating_four));
            showStars(4,view);
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(1000, 2000))));
        } else {
            mGameTip.setText(getString(R.string.rating_one_tip));
            mGameResultTip.setText(getString(R.string.rating_one));
            showStars(1,view);
            mGameResultCount.setText(getString(R.string.game_score_count, Long.toString(randomBetween(10000, 20000))));
        }

        //展示计步、计时数据
        // The formatted time comes from time*1000, so 75 becomes 75000 before getHHMMSS.
        mGameResultTime.setText(getString(R.string.game_score_time, DateUtils.getHHMMSS(time*1000)));
        mGameResultPace.setText(getString(R.string.game_score_war, Integer.toString(pace)));
    }

    //随机算法
    private long randomBetween(long min, long max) {
        // Math.random is in [0,1), so the raw value lies in [min, max), and rounding makes both
        // ends reachable. For example, 80 and 150 yield 80 through 150.
        return Math.round(Math.random() * (max - min) + min);
    }

    /**
     * Reveals the first i stars; i above starIds.length (5) indexes past the array.
     */
    private void showStars(int i,View view) {
        for (int j = 0; j < i; j++) {
            ImageView imageView = (ImageView) view.findViewById(starIds[j]);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
