/*
 * Reuses the college step unchanged. Its title switches to the high-school text only when the
 * arguments carry user_role highschool.
 */
package com.garnenor.app.user.login.fragment;

/**
 * 注册补充资料: 选择学校(高中), 参数 user_role 为 highschool
 */
public class RegisterAppendHighSchoolInfoFragment extends RegisterAppendCollegeInfoFragment {

    public static RegisterAppendHighSchoolInfoFragment newInstance() {
        return new RegisterAppendHighSchoolInfoFragment();
    }
}
