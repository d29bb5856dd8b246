package com.lansadex.externaloperations.bulksubscribe;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.marshalers.PTException;
import com.lansadex.xpshared.config.ConfigPathResolver;

/**
 * Applies pending bulk subscriptions, first for communities and then for portlets. Each runs in
 * its own transaction and deletes the processed subscription rows at the end.
 */
public class BulkSubscriber {
	
	public static void main(String[] args)
	{
		// Requires at least one argument; without it this access throws before any portal setup.
		String securityToken = args[0]; //the administrator's security token.
		
		//Create the Portal objects.
		String configFolder = ConfigPathResolver.GetOpenConfigPath();
		IOKContext context = OKConfigFactory.createInstance(configFolder, "portal"); 
		
		//Initialize the Portal objects.
		OpenLogService.initialize(context);
		PortalObjectsFactory.Init(context);//Do this before creating a session.
		IPTSession ptSession = PortalObjectsFactory.CreateSession();
		
		try {
			ptSession.Reconnect(securityToken);
		} catch (PTException ptex) {
			System.err.println("Unable to reconnect with the given security token.");
			System.err.println(ptex);
			// A token that cannot reconnect ends the run before any transaction is opened.
			System.exit(1);
		}
		InternalSession ptis = ((PTSession)ptSession).GetInternalSession();
		
		IOKDBTransaction transaction = null;
		IOKDBCursor cursor = null;
		IOKDBResultSet result = null;
		IOKDBCommand commandDelete = null;
		
		int nDeletedRows = 0;
		
		// If this phase throws, the portlet phase below never runs.
		try
		{
			//BULK SUBSCRIBE COMMUNITIES
			transaction = ptis.BeginTrans();
			System.out.println("Querying community bulk subscriptions.");
	
			cursor = ptis.CreateCursor(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS"));
			cursor.SetInt(0, 512);//community class ID
			result = cursor.Open(transaction, -1);
		
			//Go through and subscribe the community. The Id of the comm is stored in the ObjectID column of the grid.
			System.out.println("There are "+result.GetNumRows()+" communities with bulk subscriptions.");
			if(!result.IsEmpty()) {
				for (int i=0;i<result.GetNumRows();i++){
					int nCommunityID = result.GetRow(i).GetInt("ObjectID");
					
					//Parse the groups column to get an int list of groups.
					int[] aGroups = ParseCommaDelimitedString(result.GetRow(i).GetString("GroupList"));
					
					//If we have groups to subscribe the community for.
					if(null != aGroups && 0 < aGroups.length)
					{
						// Capacity is only a hint: 3 groups give 18 chars, and the builder grows
						// if the IDs are longer.
						XPStringBuilder sbGroupsPlaceHolders = new XPStringBuilder(6*aGroups.length);//assume 5 char group IDs.
						
						// Builds text such as "12,34,56" from the parsed ints. This text is
						// formatted into the SQL rather than bound, and only integer values reach
						// it.
						for(int j=0; j<aGroups.length; j++)
						{
							if(0 != j) {
								sbGroupsPlaceHolders.Append(",");
							}
							sbGroupsPlaceHolders.Append(aGroups[j]);
						}
						
						System.out.println("Subscribing users, who aren't already subscribed, in the groups with ids "+sbGroupsPlaceHolders.ToString()+" to the Community with ID "+nCommunityID+".");
		
						//There are two parameters. So I'll keep a count of them.
						IOKDBCommand command = ptis.CreateCommand(XPFormat.Format(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES"), new Object[]{sbGroupsPlaceHolders.ToString(), sbGroupsPlaceHolders.ToString()}));
						// Both bound parameters take the community ID; the group list fills the
						// two format slots in the query text instead.
						int nQueryParameter = 0;
						command.SetInt(nQueryParameter++, nCommunityID);
						command.SetInt(nQueryParameter++, nCommunityID);

						int nAffectedRows = command.Execute(transaction);
						System.out.println("Subscribed "+nAffectedRows+" Users to the Community with ID "+nCommunityID+".");
					} else {
						// A null from the parser, meaning no tokens or a non-numeric token, also
						// lands here, and the row is still deleted below.
						System.out.println("Subscribed no Users to the Community with ID "+nCommunityID+". No groups were selected.");
					}
				}
			}
			
			//Delete all community Bulk Subscriptions.
			commandDelete = ptis.CreateCommand(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS"));
			// The delete runs in the same transaction as the inserts, so a failure rolls back both
			// and the subscriptions stay for a later run.
			commandDelete.SetInt(0, 512);
			nDeletedRows = commandDelete.Execute(transaction);			
			System.out.println("Removed "+nDeletedRows+" community bulk subscriptions.");

			// Once committed, the community results stay even if the portlet phase below fails.
			transaction.Commit();
			System.out.println("Finished community bulk subscriptions.");
		} catch(XPException ex) {
			// Rolls back the whole phase, then rethrows, which ends main.
			ptis.RollbackTrans(transaction);
			throw XPException.GetInstance(ex);
		}
		
		try
		{
			//BULK SUBSCRIBE PORTLETS
			transaction = ptis.BeginTrans();
			System.out.println("Querying portlet bulk subscriptions.");
	
			cursor = ptis.CreateCursor(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS"));
			cursor.SetInt(0, 43);//portlet class ID
			result = cursor.Open(transaction, -1);
		
			//Go through and subscribe the portlet. The Id of the portlet is stored in the ObjectID column of the grid.
			System.out.println("There are "+result.GetNumRows()+" portlets with bulk subscriptions.");
			if( !result.IsEmpty() ) {
				for (int i=0;i<result.GetNumRows();i++) {
					int nPortletID = result.GetRow(i).GetInt("ObjectID");
					
					//Parse the groups column to get an int list of groups.
					int[] aGroups = ParseCommaDelimitedString(result.GetRow(i).GetString("GroupList"));
					
					//If we have groups to subscribe the portlet for.
					if(null != aGroups && 0 < aGroups.length) {
						XPStringBuilder sbGroupsPlaceHolders = new XPStringBuilder(6*aGroups.length);//assume 5 char group IDs.
						
						for(int j=0; j<aGroups.length; j++) {
							if(0 != j) {
								sbGroupsPlaceHolders.Append(",");
							}
							sbGroupsPlaceHolders.Append(aGroups[j]);
						}
						
						System.out.println("Subscribing users, who aren't already subscribed, in the groups with ids "+sbGroupsPlaceHolders.ToString()+" to the Portlet with ID "+nPortletID+".");
						
						//There are 4 parameters, so I'll keep track of them!
						IOKDBCommand command = ptis.CreateCommand(XPFormat.Format(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS"), new Object[]{sbGroupsPlaceHolders.ToString(), sbGroupsPlaceHolders.ToString()}));
						// The portlet query binds the portlet ID into all four parameters.
						int nQueryParameter = 0;
						command.SetInt(nQueryParameter++, nPortletID);
						command.SetInt(nQueryParameter++, nPortletID);
						command.SetInt(nQueryParameter++, nPortletID);
						command.SetInt(nQueryParameter++, nPortletID);
						
						int nAffectedRows = command.Execute(transaction);
						System.out.println("Subscribed "+nAffectedRows+" Users to the Portlet with ID "+nPortletID+".");
					} else {
						System.out.println("Subscribed no Users to the Portlet with ID "+nPortletID+". No groups were selected.");
					}
				}
			}
			
			//Delete all portlet Bulk Subscriptions.
			commandDelete = ptis.CreateCommand(CommPkgSQL.GetQuery("BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS"));
			commandDelete.SetInt(0, 43);
			nDeletedRows = commandDelete.Execute(transaction);			
			System.out.println("Removed "+nDeletedRows+" portlet bulk subscriptions.");
			
			transaction.Commit();
			System.out.println("Finished portlet bulk subscriptions.");
		} catch(XPException ex) {
			ptis.RollbackTrans(transaction);
			throw XPException.GetInstance(ex);
		}
	}
	
	/**
	 * Turns "1,2,3" into {1,2,3}. Returns null when there are no tokens or any token is not an
	 * integer, so one bad entry drops the whole list.
	 */
	private static int[] ParseCommaDelimitedString(String strGroupList) {
		try {
			XPStringTokenizer st = new XPStringTokenizer(strGroupList, ",");
			
			int nTokens = st.GetTokenCount();
			if(nTokens > 0) {
				int[] aGroups = new int[nTokens];
				// The array size and the loop both come from the same token count, so GetNextToken
				// is called exactly nTokens times.
				for(int i=0; i<nTokens; i++) {
					aGroups[i] = XPConvert.ToInteger(st.GetNextToken());
				}
				return aGroups;
			} else {
				return null;
			}
		} catch(XPException e) {
			//A token could not be converted to an integer.
			return null;
		}
	}
}
