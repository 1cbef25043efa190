/*
 * Screen that adds nothing to BaseActivity and only inherits its shared helpers.
 */
package com.priroren.jremember;

public class AboutActivity extends BaseActivity {

}
