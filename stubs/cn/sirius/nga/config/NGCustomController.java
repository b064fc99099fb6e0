/*
 * Stand-in for the ad SDK's privacy controller (see NGAdSdk): the app overrides what it allows.
 */
package cn.sirius.nga.config;

public abstract class NGCustomController {
}
