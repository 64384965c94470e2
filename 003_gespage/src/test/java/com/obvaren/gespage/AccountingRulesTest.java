/*
 * Checks the copy session's pricing and the copy quota allocation against one price table, using
 * the DataAccessCenter singletons without starting the bundle. Before each test the session and
 * user are reset and the table is parsed: A4 bw at 10 with duplex 2, A4 any ink at 30, and Default
 * any ink at 100.
 */
package com.obvaren.gespage;

import static com.obvaren.gespage.OnDevice.copy;
import static com.obvaren.gespage.OnDevice.dac;
import static org.junit.Assert.assertEquals;

import com.obvaren.gespage.accounting.CopyFormat;
import com.obvaren.gespage.accounting.Counter;
import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.quota.allocation.CopyQuotaAllocationByRequest;

import java.util.Arrays;

import net.xoaframework.dci.jobs.quotas.QuotaAllocationResult;
import net.xoaframework.dci.jobs.quotas.QuotaRequestCounts;
import net.xoaframework.dci.jobs.quotas.QuotaRequestResults;
import net.xoaframework.mfptypes.PaperSize;

import org.junit.Before;
import org.junit.Test;

/** The pricing and quota rules that copy, scan and fax accounting rest on. */
public class AccountingRulesTest {
	/**
	 * Both come from the DataAccessCenter singleton, so state left by other tests is still here;
	 * that is why each test resets them first.
	 */
	private final GpCopySession session = dac.getGpCopySession();
	private final GpUser user = dac.getGpUser();

	@Before
	public void prices() {
		// Pages and user state from an earlier test are cleared first, so that the totals below
		// start from zero.
		session.clean();
		user.init();
		session.parseCounterPricesByFormat("[{\"format\":\"A4\",\"ink\":\"bw\",\"price\":\"10\",\"duplex\":\"2\"},"
				+ "{\"format\":\"A4\",\"ink\":\"any\",\"price\":\"30\",\"duplex\":\"0\"},{\"format\":\"Default\",\"ink\":\"any\",\"price\":\"100\",\"duplex\":\"0\"}]");
	}

	@Test
	public void pagesArePricedByFormatAndInkThenAnyInkThenDefault() {
		session.addCopyPages("j1", new CopyFormat("A4", false, true), 2);
		session.addCopyPages("j1", new CopyFormat("A4", false, false), 1);
		session.addCopyPages("j1", new CopyFormat("A3", false, true), 1);
		// The 150 is two A4 pages at the bw price of 10, plus one A4 page that falls back to the
		// any-ink price of 30, plus one A3 page at the Default price of 100 because A3 has no row
		// of its own.
		assertEquals(20 + 30 + 100, session.getTotalSessionCost());

		user.setUserCredit(100);
		Counter duplex = new Counter();
		duplex.setFormat("A4");
		duplex.setInk("bw");
		duplex.setDuplex(true);
		duplex.setTotal(5);
		session.addCopyToCounter(duplex);
		Counter scan = new Counter();
		scan.setFormat("SCAN");
		scan.setInk("any");
		scan.setTotal(3);
		session.addCopyToCounter(scan);
		assertEquals("46", session.getAccountDebitInJSON());
		// The credit falls by exactly the debit: 100 − 46 = 54.
		assertEquals(54, user.getUserCredit());
	}

	@Test
	public void requestGrantsWholeGroupsThenSinglePagesWithinTheCredit() throws Exception {
		user.setUserCredit(50);
		CopyQuotaAllocationByRequest allocation = new CopyQuotaAllocationByRequest(copy(new PaperSize(210, 297), false, false), "j2");
		// Each page costs 10, so the group of 3 costs 30. The 20 left buys 2 of the next 4 pages,
		// which gives 2 groups touched, 5 units and 50 charged.
		QuotaRequestResults result = allocation.request(new QuotaRequestCounts(Arrays.asList(3, 4)));
		assertEquals(2, result.allocatedGroups);
		assertEquals(5, result.allocatedUnits);
		assertEquals(50, session.getTotalSessionCost());
		assertEquals(QuotaAllocationResult.QAR_DENIED, allocation.request(new QuotaRequestCounts(Arrays.asList(1))).result);

		// An unlimited user is not held to the credit, so the 2 extra pages are granted and the
		// cost rises by 20, to 70.
		user.setLimited(false);
		assertEquals(QuotaAllocationResult.QAR_AVAILABLE, allocation.request(new QuotaRequestCounts(Arrays.asList(2))).result);
		assertEquals(70, session.getTotalSessionCost());
	}
}
