/*
 * Declares a single boolean check taking a Geode ResourcePermission, left to implementers.
 */
package io.pivotal.pde.gemfire.dynamic.security;

import org.apache.geode.security.ResourcePermission;

public interface PrivilegedActor {

    boolean canDo(ResourcePermission requiredPermission);
}
