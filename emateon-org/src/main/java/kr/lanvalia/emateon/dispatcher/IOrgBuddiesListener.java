/*
 * Receives an OrgBuddies node, or null, and the name of a change.
 */
package kr.lanvalia.emateon.dispatcher;

public interface IOrgBuddiesListener
{
  public void handleBuddyPropertyChange(OrgBuddies org, String property);
}
