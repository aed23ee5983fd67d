package com.tencent.grobot.core;

/**
 * A service that GRobotManager registers under a name and hands out through getServices.
 */
public interface IService {
}
