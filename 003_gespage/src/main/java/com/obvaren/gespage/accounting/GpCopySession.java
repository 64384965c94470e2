package com.obvaren.gespage.accounting;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.ws.JSONTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.xoaframework.dcw.common.JobWrapper;

import org.springframework.util.StringUtils;

/**
 * Per-session accounting for copy, scan and fax jobs: pages are staged per job id, priced when a
 * job completes, and accumulated into session counters, the account debit and the user's credit.
 */
public class GpCopySession {

	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
	
    /**
     * Price table keyed "format_ink", rebuilt wholesale by parseCounterPricesByFormat.
     */
    private final Map<String, Counter> priceByFormat;
    /**
     * Keyed "format_ink_duplex"; each entry accumulates total pages and price across all completed
     * jobs of the session.
     */
    private final Map<String, Counter> sessionCounter;
    /**
     * Pages staged per copy job id and per CopyFormat; values may go negative, since addCopyPages
     * accepts negative counts and cancels subtract.
     */
    private final Map<String, Map<CopyFormat, Integer>>  copyJobsPages;
    private final Map<String, Integer>  scanPages;
    private final Map<String, Integer>  faxPages;
    /**
     * Ids of every job registered by an add*Pages call and not yet completed; the session may only
     * close once this is empty.
     */
    private final HashSet<String> jobInProgress;
    

    /* ---- Counter local variables ---- */
    private int account_debit = 0;
    /**
     * -1 is the reset value restored by clean().
     */
    private float minCopyPrice = -1;
    private boolean unauthorizedCopySession = false;
    
    public GpCopySession()
    {
    	this.priceByFormat = new HashMap<String, Counter>();
        this.copyJobsPages = new HashMap<String, Map<CopyFormat, Integer>>();
        this.scanPages     = new HashMap<String, Integer>();
        this.faxPages     = new HashMap<String, Integer>();
        this.sessionCounter = new HashMap<String, Counter>();
        this.jobInProgress = new HashSet<String>();
    }
    
    /**
     * Replaces the whole price table. Each "}"-separated object becomes one Counter; a field is
     * recognised by a substring of its name, so the test order matters: "duplex" is checked before
     * "price", and a field name containing none of the four words is ignored. A later object with
     * the same format and ink overwrites an earlier one.
     */
    public void parseCounterPricesByFormat(String json) {

        if(!priceByFormat.isEmpty()) {
             priceByFormat.clear();   
        }
        
        // Brackets, quotes and opening braces are removed first so that "}" alone separates
        // objects and "," separates fields.
        json = JSONTools.parseJson(json, new String[] {"[","]","\"","{" });    
        
        final String[] array = StringUtils.tokenizeToStringArray(json, "}");
        
        if(array != null) {
        	
            for(int i=0; i<array.length; i++) {
            	
                // Objects after the first begin with the comma that separated them in the array;
                // drop it so the first field parses.
                if(array[i].indexOf(",") ==0) {
                    array[i] = array[i].substring(1);
                }
            	
                final String prices = array[i];
                final Counter counter = new Counter();
                                     
                final String[] priceArray = StringUtils.tokenizeToStringArray(prices, ",", false, true);
                
                if(priceArray != null) {
                	
                    for(int j=0; j<priceArray.length; j++) {
                    	
                        // The value is everything after the first colon; with no colon, indexOf
                        // gives -1 and the whole token is used.
                        final int beginIndex = priceArray[j].indexOf(':');
                        
                        final String value = priceArray[j].substring(beginIndex+1, priceArray[j].length());
                        
                        if(priceArray[j].indexOf("duplex") != -1) {
                        	
                            // The duplex value is an integer discount per duplexed sheet; a
                            // non-integer value throws NumberFormatException and aborts the
                            // remaining parse.
                            final int discount = Integer.parseInt(value);
                            counter.setDiscount(discount);
                            
                        } else if(priceArray[j].indexOf("format") != -1) {
                            counter.setFormat(value);
                            
                        } else if(priceArray[j].indexOf("ink") != -1) {
                            counter.setInk(value);
                            
                        } else if(priceArray[j].indexOf("price") != -1) {
                        	
                            final int amout = Integer.parseInt(value);
                            counter.setPrice(amout);
                        }
                    }
                    
                    
                    // Same "format_ink" form that copyFormatToCounter and addCopyToCounter build
                    // for lookups.
                    final String key = counter.getFormat() + "_" + counter.getInk();
					DataAccessCenter.getInstance().getCocadClientService().logs("[parseCounterPricesByFormat] priceByFormat > put " + key + " => "
                                                                                    + "format:"   + counter.getFormat()
                                                                                    + " ink:"     + counter.getInk()
                                                                                    + " discount:"+ counter.getDiscount()
                                                                                    + " price:"   + counter.getPrice()
                                                                                    + " total:"   + counter.getTotal()
                                                                                );
                    priceByFormat.put(key, counter);
                }
            }
            
        }
    }
    
    public boolean isUnauthorizedCopySession() {
		return unauthorizedCopySession;
	}

    /**
     * Permet de définir qu'il s'agit (ou non) d'une session de copie non autorisée
     * La session de copie est en cours, il reste des jobs, l'utilisateur est déconnecté mais la copie doit 
     * se terminer 
     * @param unauthorizedCopySession
     */
	public void setUnauthorizedCopySession(boolean unauthorizedCopySession) {
		this.unauthorizedCopySession = unauthorizedCopySession;
	}

	public float getMinCopyPrice() {
		return minCopyPrice;
	}
		 
	public void setMinCopyPrice(float minCopyPrice) {
		this.minCopyPrice = minCopyPrice;
	}

	/**
	 * Estimates the cost of all copy pages still staged in copyJobsPages, using the same pricing
	 * as addCopyToCounter. Example: 5 pages at price 10 with discount 3, duplex: 50 - (5/2)*3 =
	 * 44. Scan and fax pages are not included.
	 */
	public int getTotalSessionCost() {		

		GpLogger.debug(className,"getTotalSessionCost", "Calculate total session cost... ");
		Iterator< Map<CopyFormat, Integer> > copyJobsIt = copyJobsPages.values().iterator();
		int totalCost = 0;

		while ( copyJobsIt.hasNext() ) {

			Map<CopyFormat, Integer> job = copyJobsIt.next();
			Iterator< Entry<CopyFormat, Integer> > entryIt = job.entrySet().iterator();

			while( entryIt.hasNext() ) {

				Entry<CopyFormat, Integer> entry = entryIt.next();

				// Zero or negative (over-cancelled) entries are skipped and never reduce the
				// total.
				if(entry.getValue() > 0) {


					// Null when no key matches, including no "Default" entry; such pages are
					// skipped.
					Counter ctr = copyFormatToCounter(entry.getKey());
					if (ctr == null) {
						continue;
					}
					GpLogger.debug(className,"getTotalSessionCost","cost for entry price: " + ctr.getPrice() + " x " +entry.getValue());
					int cost = ctr.getPrice() * entry.getValue();
					// A single page cannot be duplexed, so the discount needs at least two pages;
					// integer division drops the odd last page.
					if ( entry.getKey().duplex && ctr.getDiscount() > 0 && entry.getValue() > 1 ) {						
						int nbOfDuplexedSheet = (entry.getValue() / 2);
						int totalDiscount = nbOfDuplexedSheet  * ctr.getDiscount();
						cost -= totalDiscount;
						GpLogger.debug(className,"getTotalSessionCost", "cost - totalDiscount: " + cost );
					}
					GpLogger.debug(className,"getTotalSessionCost","totalCost: " + totalCost + " + " +cost);
					totalCost += cost;
				}
			}
		}
		return totalCost;
	}
	
	 /**
	  * Cette méthode va chercher dans la liste priceByFormat le
	  * Counter correspondant au format passe en parametre
	  * @param copyFormat format à trouver dans priceByFormat
	  * @return Counter correspond (dans les première clés possible) au format passe en paramètre
	  */
	 private Counter copyFormatToCounter(CopyFormat copyFormat)
	 {
		 Counter counter=null;
		 String paperSize = copyFormat.getPaperSize();
		 String colour = "";
		 if(copyFormat.isGrayScale()){colour="bw";}
		 else{colour="colour";}
		 /* Cherche si une clé valide avec l'encre et le format donnée existe*/
         String formatedFormat = paperSize + "_" + colour;
	     if(priceByFormat.get(formatedFormat) != null) {
	            counter = new Counter(priceByFormat.get(formatedFormat));
	            return counter;
	     }
	     else{
	    	 /*Cherche si une clé valide avec le format donné et une encre 'any' exite*/
	    	 formatedFormat = paperSize + "_" +"any";
	    	 if(priceByFormat.get(formatedFormat) != null) {
	             counter = new Counter(priceByFormat.get(formatedFormat));
	             return counter;
	    	 }
	    	 /* Cherche si une clé valide 'default' exite*/
	    	 else if(priceByFormat.get("Default_any") != null) {
	             counter = new Counter(priceByFormat.get("Default_any"));
	             return counter;
	    	 }
	     }
		 return counter;
	 }
	 

	public boolean isAllJobsFinished() {
    	return jobInProgress.isEmpty();
    }
	
	
	/**
	 * Permet de marquer un job comme terminé, puis de fermer la session de copie
	 * (plus aucun job en cours et utilisateur déconnecté) ou d'envoyer le statut de copie
	 * 
	 * @param jobId
	 */
	public void completeJob(JobWrapper.JobType jobType, final String jobId) {

		// Enleve le job de la liste des jobs en cours
        if(jobInProgress.contains(jobId)) {
        	jobInProgress.remove(jobId);
        }

        if(jobType.equals(JobWrapper.JobType.copy)) {
            completeCopyJob(jobId);

        } else
        if(jobType.equals(JobWrapper.JobType.scan)) {
            completeScanJob(jobId);

        } else
    	if(jobType.equals(JobWrapper.JobType.faxsend)) {
            completeFaxJob(jobId);

        }
        
        DataAccessCenter dac             = DataAccessCenter.getInstance();
        GpUser           user            = dac.getGpUser();
        // Si on a fini tous les jobs en cours et que le user est deconnecte
        if(jobInProgress.isEmpty() && !user.isConnected() ) {
        	
        	//using cocad service to close copy session
        	dac.getCocadClientService().closeCopySession();
        	
        } else {
        	
        	//For send a notification to GP client
        	dac.getCocadClientService().copyStatus();

        }
    }
    
	
	/**
	 * Cette case va parcourir tous les formats de copie et ajouter leur occurrence (si supérieur à 0)
	 * au compteur de session
	 * @param jobId id du Job de copie en cours
	 */
    synchronized void completeCopyJob(final String jobId) {
        if(copyJobsPages.get(jobId)!=null) {
            //on parcourt le champs <CopyFormat, Integer> du format
            final Iterator< Entry<CopyFormat, Integer> > entryIt = copyJobsPages.get(jobId).entrySet().iterator();
            while( entryIt.hasNext() ) {

                final Entry<CopyFormat, Integer> entry = entryIt.next();

                if(entry.getValue() > 0 ) {

                	final Counter ctr = copyFormatToCounter(entry.getKey());
                	if(ctr == null) {
                		continue;
                	}

                	// Duplex needs more than one page, matching the discount rule in
                	// getTotalSessionCost.
                	ctr.setDuplex(entry.getValue() > 1 && entry.getKey().duplex);
                	ctr.setTotal(entry.getValue()); //entry.getValue() donne le nombre de pages à imprimer!
                	DataAccessCenter.getInstance().getCocadClientService().logs("[completeCopyJob]["+jobId+"]" + " addCopyToCounter > format:" + ctr.getFormat()
                                                                                            + " ink:" + ctr.getInk()
                                                                                            + " discount:" + ctr.getDiscount()
                                                                                            + " price:" + ctr.getPrice()
                                                                                            + " total:" + ctr.getTotal());
                	GpLogger.debug(className,"completeCopyJob", "add copy To Counter: " + ctr.toString() );
                	addCopyToCounter(ctr);


                }

            }
        }
        copyJobsPages.remove(jobId);
    }
    
    /**
	 * Cette méthode va ajouter le nombre de pages scannées du job
	 * au compteur de session
	 * @param jobId id du Job de scan en cours
	 */
    synchronized void completeScanJob(final String jobId) {
        
        // Pages are priced from the first key starting with "SCAN" found while iterating,
        // overwritten by later matches; with several such keys, which price wins depends on
        // HashMap order.
        if(scanPages.get(jobId)!=null) {

            /*
             * On crée un nouveau compteur ainsi qu'une reference sur un compteur qui nous servira plus tard lorsque 
             * qu'on ajoutera un 'counter'.
             * Le prix n'étant pas le même si on a copyé / scanné / fax
             */
        	
        	final Counter ctr = new Counter();

            ctr.setFormat("SCAN");
            ctr.setInk("any");
            // Total is set here, but addCopyToCounter later recomputes price from the "SCAN_any"
            // key, which may differ from the price copied below.
            ctr.setTotal(scanPages.get(jobId)); 
            
            Counter counterScan = null;
            
            if(!priceByFormat.isEmpty()) {
            	
            	final Set<String> formatSet = priceByFormat.keySet();
            	final Iterator<String> formatSetIt = formatSet.iterator();
            	while(formatSetIt.hasNext())
            	{
            		final String format = formatSetIt.next();
            		if(format.startsWith("SCAN"))
            		{
            			counterScan = new Counter(priceByFormat.get(format));
            		}
            	}
            }
            
            if(counterScan != null) {
            	
            	ctr.setPrice(counterScan.getPrice() * ctr.getTotal());
            }
            
            GpLogger.debug(className,"completeScanJob", "add scan To Counter: " + ctr.toString());
            addCopyToCounter(ctr);
       
        }
        
        // Removed even when absent so a repeated completion does nothing.
        scanPages.remove(jobId);
        GpLogger.debug(className,"completeScanJob", "number of scan jobs: " + scanPages.size());
    }
    
    
    /**
	 * Cette méthode va ajouter le nombre de pages faxées du job
	 * au compteur de session
	 * @param jobId id du Job de fax en cours
	 */
    synchronized void completeFaxJob(final String jobId) {
        
        // Same pricing as completeScanJob, with "FAX" keys.
        if(faxPages.get(jobId)!=null) {

            /*
             * On crée un nouveau compteur ainsi qu'une reference sur un compteur qui nous servira plus tard lorsque 
             * qu'on ajoutera un 'counter'.
             * Le prix n'étant pas le même si on a copyé / scanné / fax
             */
        	
        	final Counter ctr = new Counter();

            ctr.setFormat("FAX");
            ctr.setInk("any");
            ctr.setTotal(faxPages.get(jobId)); 
            
            Counter counterFax = null;
            
            if(!priceByFormat.isEmpty()) {
            	
            	final Set<String> formatSet = priceByFormat.keySet();
            	final Iterator<String> formatSetIt = formatSet.iterator();
            	while(formatSetIt.hasNext())
            	{
            		final String format = formatSetIt.next();
            		if(format.startsWith("FAX"))
            		{
            			counterFax = new Counter(priceByFormat.get(format));
            		}
            	}
            }
            
            if(counterFax != null)  {
            	ctr.setPrice(counterFax.getPrice() * ctr.getTotal());
            }
            
            
            GpLogger.debug(className,"completeFaxJob", "add fax To Counter: " + ctr.toString());
            addCopyToCounter(ctr);
        
        }
        
        // Removed even when absent so a repeated completion does nothing.
        faxPages.remove(jobId);
        GpLogger.debug(className,"completeFaxJob", "number of fax jobs: " + faxPages.size());
    }
    
    /**
     * Permet de rajouter un job (un compteur) au compteur principal
     * 
     * @param count The counter to add
     * 
     * @return Always 0
     */
    public synchronized int addCopyToCounter(final Counter count) {

        int counterPrice = 0;
        
        if(count != null) {
        	    	
            /* Initialise variables */
            
            int cost       = 0;
            // Unused variable counterPrice means the method always returns 0.
            int discount   = 0;
            //cree variable CLE (format_ink)
            String key = count.getFormat()
                         + "_" + count.getInk();
            
            /* Find price and calculate counter */
            
            if(!priceByFormat.isEmpty()) {
            	
                // A key with no price (e.g. no SCAN price) leaves the counter's price as it is.
                final Counter initialPrice = priceByFormat.get(key);
                
                if(initialPrice != null) {
                	
                    cost       = initialPrice.getPrice();
                    discount   = initialPrice.getDiscount();
                    GpLogger.debug(className,"addCopyToCounter", "initialPrice= " + cost + " , discount= " + discount + " ( duplex= "+count.isDuplex()+" )" );

                    if(count.isDuplex() && discount > 0) {
                    	
                        // Example: total 7, price 10, discount 2: 70 - 3*2 = 64.
                        final int nbOfDuplexedSheet = (count.getTotal() / 2);
                        
                        final int totalDiscount = nbOfDuplexedSheet  * discount;
                        
                        final int costBeforeDiscount = cost * count.getTotal();

                        count.setPrice(costBeforeDiscount - totalDiscount); //-- Si discount different de 0 ET copy duplex
                        
                    } else {
                    	
                        count.setPrice(cost * count.getTotal()); //-- Discount egale a 0 ET/OU copy simplex
                    }

                    DataAccessCenter.getInstance().getCocadClientService().logs("[addCopyToCounter] Price find for key (" + key + ") = " + cost + " , counter computed price=" + count.getPrice());
                    GpLogger.debug(className,"addCopyToCounter","Price find: " + count.getPrice());
                    
                }
                
            }
            
            /* Count orig count in session counter */
            
            key = key 
                  + "_" 
                  + Boolean.toString(count.isDuplex());
            
            DataAccessCenter.getInstance().getCocadClientService().logs("[addCopyToCounter] account_debit = " + account_debit + " + " + count.getPrice());
            account_debit += count.getPrice();
            GpLogger.debug(className,"addCopyToCounter", "account_debit: " + account_debit );
            
            DataAccessCenter dac             = DataAccessCenter.getInstance();
            GpUser           user            = dac.getGpUser();
            
            if(user.isLimited()) {
            	
            	// Credit can go negative; nothing here checks it against the price.
            	user.setUserCredit(user.getUserCredit() - count.getPrice());
            }
                     
            if(!user.isHadCopy()) {
            	
            	user.setHadCopy(true);
            }
            
            Counter ctr;
            
            
            // The first Counter for a key is stored as is; later ones are summed into it.
            if(!sessionCounter.containsKey(key)) {
            	DataAccessCenter.getInstance().getCocadClientService().logs("[addCopyToCounter] sessionCounter does not contains " + key);
                ctr = count;
                
            } else {
            	
                ctr = sessionCounter.get(key);
                ctr.setTotal(ctr.getTotal() + count.getTotal());
                ctr.setPrice(ctr.getPrice() + count.getPrice());      
                DataAccessCenter.getInstance().getCocadClientService().logs("[addCopyToCounter] sessionCounter contains " + key 
                																+ " , total =" + ctr.getTotal()
                																+ " , price =" + ctr.getPrice());
            }
            
            sessionCounter.put(key, ctr);
        }

		DataAccessCenter.getInstance().getCocadClientService().logs("[addCopyToCounter] sessionCounter: " + " " + sessionCounter.toString());
		GpLogger.debug(className,"addCopyToCounter", "sessionCounter: " + " " + sessionCounter.toString());

        return counterPrice;
    }
   
    /**
     * Remet à zéro les variables de la session et vide les listes
     * sessionCounter, copyJobsPages, scanPages et faxPages.
     * @see #clearCopierCounter()
     */
    public void clean()
    {
		/* -- clean info counter local variables -- */
		account_debit = 0;
		minCopyPrice = -1;
		unauthorizedCopySession = false;
		clearCopierCounter();
    }
    
    
    /**
     * Permet d'ajouter des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la copy map n'existe pas elle s'occupera de les creer
     * 
     * @param jobId		Id du job de copie a modifier
     * @param format	format des pages a modifier
     * @param pages		Nombre de pages a ajouter au format courant, peut etre negatif
     * 
     */
    public synchronized void addCopyPages(final String jobId, final CopyFormat format, final int pages) {

        if(copyJobsPages.get(jobId)==null)
        {
        	copyJobsPages.put(jobId, new HashMap<CopyFormat, Integer>());
        	jobInProgress.add(jobId);
        	GpLogger.debug(className,"addCopyPages", "Id["+ jobId +"] Add a new copy entry");
        }
        
        final Map<CopyFormat, Integer> copyJob = copyJobsPages.get(jobId);
        
        if(copyJob.get(format)==null)
        {
        	copyJob.put(format, pages);
        }
        else
        {
        	copyJob.put(format, (copyJob.get(format) + pages) );
        }
        GpLogger.debug(className,"addCopyPages", "Id["+ jobId +"] entry ["+ format +"] updated to "+ copyJob.get(format) +" pages");
    }
    
    
    /**
     * Permet d'annuler des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la copy map ne veulent pas s'occupera de les modifier
     * 
     * @param jobId		Id du job de copie a modifier
     * @param format	format des pages a modifier
     * @param pages		Nombre de pages a enlever au format courant
     * 
     */
    public synchronized void cancelCopyPages(final String jobId, final CopyFormat format, final int pages) {
    	
    	GpLogger.debug(className,"cancelCopyPages", "Id["+ jobId +"] Try to cancel "+ pages +" pages of format ["+ format.toString() +"]");
    	DataAccessCenter.getInstance().getCocadClientService().logs("[cancelCopyPages] "
    								+ "Id["+ jobId +"] Try to cancel "+ pages +" pages "
    								+ "of format ["+ format.toString() +"]");

    	if(copyJobsPages.get(jobId)==null) {
    		GpLogger.debug(className,"cancelCopyPages", "Id["+ jobId +"] Cannot cancel copy: unknown Id");
    		return;
    	}
    	
    	final Map<CopyFormat, Integer> jobMap = copyJobsPages.get(jobId);
        
        if(jobMap.get(format)==null) {
        	GpLogger.debug(className,"cancelCopyPages", "Id["+ jobId +"] Cannot cancel copy: unknown entry");

        }
        else
        {
        	GpLogger.debug(className,"cancelCopyPages", "Id["+ jobId +"] Remove copy entry");
        	jobMap.put(format, ( jobMap.get(format).intValue() - pages ) );
        	GpLogger.debug(className,"cancelCopyPages", "Id["+ jobId +"] entry ["+ format +"] updated to "+ jobMap.get(format) +" pages");
        } 
    }
    
    
    /**
     * Permet d'ajouter des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la scan map n'existe pas on s'occupera de les creer
     * 
     * @param jobId		Id du job de copie a modifier
     * @param pages		Nombre de pages à ajouter au scan courant, peut etre negatif
     * 
     */
    public synchronized void addScanPages(final String jobId, final int pages) {
    	
        if(scanPages.get(jobId)==null) {
            scanPages.put(jobId, 0);
            jobInProgress.add(jobId);
            GpLogger.debug(className,"addScanPages", "Id["+ jobId +"] Add a new scan entry");
        }
        scanPages.put(jobId,scanPages.get(jobId) + pages);
        GpLogger.debug(className,"addScanPages", "Id["+ jobId +"] entry ["+ jobId +"] updated to "+ scanPages.get(jobId) +" pages");
    }
    
    
    /**
     * Permet d'annuler des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la copy map ne veulent pas s'occupera de les modifier
     * 
     * @param jobId		Id du job de copie a modifier
     * @param pages		Nombre de pages à enlever au scan courant
     * 
     */
    public synchronized void cancelScanPages(final String jobId, final int pages) {
    	
    	if(scanPages.get(jobId)==null) {
    		GpLogger.debug(className,"cancelScanPages", "Id["+ jobId +"] Cannot cancel scan: unknown Id");
    		return;
        }
    	GpLogger.debug(className,"cancelScanPages", "Id["+ jobId +"] Remove scan entry");
    	scanPages.put(jobId, ( 	scanPages.get(jobId).intValue() - pages ) );
    	GpLogger.debug(className,"cancelScanPages", "Id["+ jobId +"] entry ["+ jobId +"] updated to "+ scanPages.get(jobId) +" pages");
    }
    
    /**
     * Permet d'ajouter des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la fax map n'existe pas on s'occupera de les creer
     * 
     * @param jobId		Id du job de copie a modifier
     * @param pages		Nombre de pages à ajouter au scan courant, peut etre negatif
     * 
     */
    public synchronized void addFaxPages(final String jobId, final int pages) {
    	
        if(faxPages.get(jobId)==null) {
        
            faxPages.put(jobId, 0);
            jobInProgress.add(jobId);
            GpLogger.debug(className,"addFaxPages", "Id["+ jobId +"] Add a new fax entry. fax entry size=" + faxPages.size() );
        }
        
        faxPages.put(jobId,faxPages.get(jobId) + pages);
        GpLogger.debug(className,"addFaxPages", "Id["+ jobId +"] entry ["+ jobId +"] updated to "+ faxPages.get(jobId) +" pages");
    }
    
    /**
     * Permet d'annuler des pages dans une entree job
     * <br>Dans le cas ou l'entree job et la fax map ne veulent pas s'occupera de les modifier
     * 
     * @param jobId		Id du job de fax a modifier
     * @param pages		Nombre de pages à enlever au scan courant
     * 
     */
    public synchronized void cancelFaxPages(final String jobId, final int pages) {
    	
    	if(faxPages.get(jobId)==null) {
    		GpLogger.debug(className,"cancelFaxPages", "Id["+ jobId +"] Cannot cancel fax: unknown Id");
    		return;
        }
    	GpLogger.debug(className,"cancelFaxPages", "Id["+ jobId +"] Remove fax entry");
    	faxPages.put(jobId, ( 	faxPages.get(jobId).intValue() - pages ) );
    	GpLogger.debug(className,"cancelFaxPages", "Id["+ jobId +"] entry ["+ jobId +"] updated to "+ faxPages.get(jobId) +" pages");
    }    

    
    /**
     * Permet de recuperer la liste des couts en fonction du format pour le user associe a cette printer
     * 
     * @return A Map matching formats (key) to costs
     */
    public Map<String, Counter> getPriceByFormat() {
    	
        // Returns the live map, not a copy; changes made by callers affect pricing.
        return priceByFormat;
    }
    
    
    /**
     * Permet de recuperer le debit actuel de la session de copie
     * 
     * @return The total debit of the copy session
     */
    public String getAccountDebitInJSON() {
    	
        return Integer.toString(account_debit);
    }
    
	/**
	 * Cette méthode va transformer le sessionCounter en JSON
	 * @return Une chaine JSON correspondant au dictionnaire Counter (Int, format, ink )
	 */
    public String getCounterInJSON() {

        boolean first = true;
    	String JSONCounter = "";
        GpLogger.debug(className,"getCounterInJSON", "sessionCounter size: "+ sessionCounter.size());
        final Set<String> cles = sessionCounter.keySet();
        final Iterator<String> it = cles.iterator();

        while (it.hasNext() ){

           final String key = it.next();
           final Counter counter = sessionCounter.get(key);

           if(counter!=null) {
        	   
               if(first) {
                  JSONCounter = "[ { \"ctr\": " + counter.getTotal() +  ", " +
                                   "\"duplex\": " + counter.isDuplex() + ", " +
                                   "\"format\": \"" + counter.getFormat() + "\", " +
                                   "\"ink\": \"" + counter.getInk() + "\" }" ;
                  first = false;
                  
               } else {
            	   
                  JSONCounter += ", { \"ctr\": " + counter.getTotal() +  ", " +
                                    "\"duplex\": " + counter.isDuplex() + ", " +
                                    "\"format\": \"" + counter.getFormat() + "\", " +
                                    "\"ink\": \"" + counter.getInk() + "\" }";
               }
           }
        }
        
        // The closing bracket is added only if at least one element was written.
        if(JSONCounter.indexOf("[")!=-1) {        	
        	JSONCounter += " ]";
        }
        
        return JSONCounter;
    }
    
    /**
     * Permet de remettre a zero tous les types de compteurs
     * ainsi que les entrees des jobs de copie, scan et fax
     */
	private void clearCopierCounter() {
		GpLogger.debug(className,"clearCopierCounter", "clear all session counter and copy / scan / fax jobs pages");
		if(sessionCounter!=null) {
			final Set<String> cles = sessionCounter.keySet();
	        final Iterator<String> it = cles.iterator();
			while (it.hasNext() ){
			    final String key = it.next();
			    sessionCounter.put(key, null);
			}
			sessionCounter.clear();
		}
		if(copyJobsPages!=null) {
			final Set<String> cles = copyJobsPages.keySet();
	        final Iterator<String> it = cles.iterator();
			while (it.hasNext() ){
			    final String key = it.next();
			    
			    final Set<CopyFormat> cles2 = copyJobsPages.get(key).keySet();
			    final Iterator<CopyFormat> it2 = cles2.iterator();
			    while (it2.hasNext() ) {
			    	final CopyFormat key2 = it2.next();
			    	copyJobsPages.get(key).put(key2, null);
			    }
			    copyJobsPages.put(key, null);
			}
			copyJobsPages.clear();
		}
		if(scanPages!=null) {
			final Set<String> cles = scanPages.keySet();
	        final Iterator<String> it = cles.iterator();
			while (it.hasNext() ){
			    final String key = it.next();
			    scanPages.put(key, null);
			}
			scanPages.clear();
		}
		
		if(faxPages!=null) {
			final Set<String> cles = faxPages.keySet();
	        final Iterator<String> it = cles.iterator();
			while (it.hasNext() ){
			    final String key = it.next();
			    faxPages.put(key, null);
			}
			faxPages.clear();
		}
	}
}
