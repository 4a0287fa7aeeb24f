/*
 * Eight services are created eagerly once, at class initialisation, and shared by every caller.
 * Each field shares its type's name, so ServiceFactory.X names the field. Sharing works for the
 * shown services because they keep no mutable fields.
 */
package net.quarora.crm.data.service;

/**
 * The shared service instances, each reached by its type's name, e.g.
 * ServiceFactory.BusinessService.bizChanceInfo(id).
 */
public class ServiceFactory {
    public static final BusinessService BusinessService = new BusinessService();
    public static final CRMTeamService CRMTeamService = new CRMTeamService();
    public static final CustomerService CustomerService = new CustomerService();
    public static final NoticeService NoticeService = new NoticeService();
    public static final OfficeService OfficeService = new OfficeService();
    public static final PluginService PluginService = new PluginService();
    public static final TipMessageService TipMessageService = new TipMessageService();
    public static final WorkflowService WorkflowService = new WorkflowService();
}
