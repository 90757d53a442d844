package com.obratix.android.model;

/**
 * Return type of config calls in the api.AccountApi interface (which has no implementation); no
 * caller reads a member.
 */
public class ConfigInfo {
}
