package ObroVo;

public abstract interface OrganizationResponse
  extends ResponseBase
{}
