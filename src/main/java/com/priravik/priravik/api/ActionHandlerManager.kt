package com.priravik.priravik.api

/** Handles actions sent to the app. */
class ActionHandlerManager
