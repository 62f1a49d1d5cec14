package com.garnenor.app.user.model;

/**
 * Q&A model
 */
public class QAUser {
}
