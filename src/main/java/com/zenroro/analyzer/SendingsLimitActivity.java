package com.zenroro.analyzer;

public class SendingsLimitActivity extends BaseActivity {
}
