/*
 * The option types the control routes on: ad placements, level traces, rater, exit and other kits,
 * pay, daily limits and account actions.
 */
package com.pritatec.sdk.open.control;

public enum OptionType {
    undefined,
    boat, banner, n_banner, n_reward_banner,
    splash, insert, n_insert, insert_video, reward, n_reward, n_reward_timer, video,
    trace, levelstart, levelend, levelfail, playerlevel,
    rater, exit, redirect, hover, pay,
    c_banner, c_insert, c_boat, c_event,
    daily_max_check, daily_max_count,
    prelogin, login, logout, bind, unbind,
    reward_scene
}
