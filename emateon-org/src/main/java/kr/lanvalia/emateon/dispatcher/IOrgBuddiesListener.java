package kr.lanvalia.emateon.dispatcher;

public abstract interface IOrgBuddiesListener
{
  public abstract void handleBuddyPropertyChange(OrgBuddies paramOrgBuddies, String paramString);
}
