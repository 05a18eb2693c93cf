/*
 * Builds one question page per Subject for a ViewPager. getItem reads the question's type code
 * and, for type 7, uses the child question's type instead. screenQuestions then picks the fragment
 * class for that code and gives it a Bundle from setBundleData holding the position, the Subject,
 * the paper type and the marquee data, plus per-type flags. Each fragment is kept in fragmentList
 * under its position, so a page requested again reuses its fragment and only gets fresh arguments,
 * and destroyItem removes the entry when the pager drops the page.
 */
package com.veldelin.simpleness.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.fragment.BlankFragment;
import com.veldelin.simpleness.exercise.fragment.ChoiceFragment;
import com.veldelin.simpleness.exercise.fragment.ClozeTestFragment;
import com.veldelin.simpleness.exercise.fragment.IsFalseFragment;
import com.im.utils.ConstantUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends FragmentStatePagerAdapter {
    private List<Subject> questions;
    public int examPaperType;
    private int recordId;
    private int distributeId;
    /**
     * Cache of created pages keyed by position. It is public, so code outside the adapter can
     * reach these fragments.
     */
    public Map<Integer, Fragment> fragmentList = new HashMap<>();
    private VideoMarqueeAnalysis videoMarqueeAnalysis;

    public TopicAdapter(FragmentManager fm, List<Subject> questions, int examPaperType, int recordId, VideoMarqueeAnalysis videoMarqueeAnalysis, int distributeId) {
        super(fm);
        this.questions = questions;
        this.examPaperType = examPaperType;
        this.recordId = recordId;
        this.videoMarqueeAnalysis = videoMarqueeAnalysis;
        this.distributeId = distributeId;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        int type = -1;
        // A null question, an empty type or the text "null" leaves type at -1. No case matches -1,
        // so an empty Fragment is returned. Any other non-numeric type makes parseInt throw
        // NumberFormatException.
        if (questions.get(position) == null || TextUtils.isEmpty(questions.get(position).getType()) || questions.get(position).getType().equals("null")) {
        } else {
            type = Integer.parseInt(questions.get(position).getType());
        }
        // Type 7 wraps a child question whose type decides the fragment
        if (type == 7) {
            type = Integer.parseInt(questions.get(position).getChildQuestion().getType());
            // Pages built from a child question get isGeneral set to true in their arguments.
            fragment = screenQuestions(position, type, true);
        } else {
            fragment = screenQuestions(position, type, false);
        }

        // Only the first fragment for a position is stored. screenQuestions already returns the
        // stored one, so later calls normally produce the same object.
        if (null == fragmentList.get(position)) {
            fragmentList.put(position, fragment);
        }

        if (fragment != null) {
            return fragment;
        } else {
            // For an unknown type the cache holds null, and a plain Fragment is returned instead;
            // that Fragment is not stored in fragmentList.
            return new Fragment();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (fragmentList != null && fragmentList.size() > 0) {
            // Removing the entry stops a destroyed fragment from being reused, so the next getItem
            // for this position builds a new one.
            fragmentList.remove(position);
        }
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    private Fragment screenQuestions(int position, int type, boolean isGeneral) {
        Fragment fragment = null;
        // A cached fragment is reused and only gets fresh arguments below.
        if (null != fragmentList.get(position)) {
            fragment = fragmentList.get(position);
        }
        // Types 1 and 2 both use ChoiceFragment and differ only in isChoose. Types 4 and 5 both
        // use BlankFragment, differ in isBlank, and also receive recordId and distributeId. Type 6
        // uses ClozeTestFragment and type 3 uses IsFalseFragment.
        switch (type) {
            case 1:
                if (fragment == null) {
                    fragment = new ChoiceFragment();
                }
                Bundle bundle1 = setBundleData(position, isGeneral);
                bundle1.putBoolean("isChoose", true);
                fragment.setArguments(bundle1);
                break;
            case 2:
                if (fragment == null) {
                    fragment = new ChoiceFragment();
                }
                Bundle bundle2 = setBundleData(position, isGeneral);
                bundle2.putBoolean("isChoose", false);
                fragment.setArguments(bundle2);
                break;
            case 3: // 是非题
                if (fragment == null) {
                    fragment = new IsFalseFragment();
                }
                Bundle bundle3 = setBundleData(position, isGeneral);
                fragment.setArguments(bundle3);
                break;
            case 4:
                if (fragment == null) {
                    fragment = new BlankFragment();
                }
                Bundle bundle4 = setBundleData(position, isGeneral);
                bundle4.putInt("recordId", recordId);
                bundle4.putInt("distributeId", distributeId);
                bundle4.putBoolean("isBlank", true);
                fragment.setArguments(bundle4);
                break;
            case 5:
                if (fragment == null) {
                    fragment = new BlankFragment();
                }
                Bundle bundle5 = setBundleData(position, isGeneral);
                bundle5.putInt("recordId", recordId);
                bundle5.putInt("distributeId", distributeId);
                bundle5.putBoolean("isBlank",false);
                fragment.setArguments(bundle5);
                break;
            case 6: //完形填空
                if (fragment == null) {
                    fragment = new ClozeTestFragment();
                }
                Bundle bundle6 = setBundleData(position, isGeneral);
                fragment.setArguments(bundle6);
                break;
        }
        return fragment;
    }

    private Bundle setBundleData(int position, boolean isGeneral) {
        // The capacity of 5 matches the five keys set here. Callers add more keys for some types,
        // and the Bundle grows to fit them.
        Bundle bundle = new Bundle(5);
        bundle.putInt("position", position);
        bundle.putBoolean("isGeneral", isGeneral);
        // The Subject and the marquee data go in as Serializable, so the fragment reads them back
        // under "subject" and "videoMarqueeAnalysis".
        bundle.putSerializable("subject", questions.get(position));
        bundle.putInt(ConstantUtils.examPaperType, examPaperType);
        bundle.putSerializable("videoMarqueeAnalysis", videoMarqueeAnalysis);
        return bundle;
    }
}
