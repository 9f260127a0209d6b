package com.cytavel.app.common;

/**
 * 轮询引擎
 */
public class PollingEngine {
}
