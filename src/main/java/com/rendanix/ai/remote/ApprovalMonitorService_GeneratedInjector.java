/*
 * Declares the method a component implements to inject dependencies into an
 * ApprovalMonitorService.
 */
package com.rendanix.ai.remote;

public interface ApprovalMonitorService_GeneratedInjector {
  void injectApprovalMonitorService(
      ApprovalMonitorService approvalMonitorService);
}
