/*
 * Main activity variant that adds nothing to BaseMainActivity.
 */
package com.pritatec.sdk.vivo;

import com.pritatec.sdk.BaseMainActivity;

public class AdOfMainActivity extends BaseMainActivity {

}
