/*
 * A BaseActivity with no members of its own, so all its behaviour comes from BaseActivity.
 */
package com.zenroro.analyzer;

public class DonatActivity extends BaseActivity {
}
