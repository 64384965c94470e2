package com.obvaren.gespage.manager;

import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.ws.JSONTools;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Gestionnaire de l'activite de gestion du code de facturation.
 */
public class BillingCodeManager {
	/** Offset. */
	private int offset = 0;
	/** Pagination : Page courante. */
	private int currentPage;
	/** Nombre de résultats totaux. */
	private float accNumber;
	/** Indique si le résultat est filtré par mot clef. */
	private boolean isFiltering;
	/** Indique si la liste est vide. */
	private boolean isEmpty;
	/** Mot clef utilise pour le filtre. */
	private String filter;
	/** Code de facturation selectionne dans la liste. */
	private String selectedAcc;
	/** Permet d'indiquer l'activity qui a ouvert la session de copie. */
	private String activityWhichOpenedCopySession;
	/** Nombre limite de résultats retourné par le COCAD. */
	private int cocadLimit;
	/** Indique si le résultat est limites ou non. */
	private boolean limited;
	/** Nombre max de résultats par page.*/
	private int limitPerPages;
	/**Nombre total de pages. */
	private int totalPages = 1;
	/**Liste contenant les résultats. */
	private List<String> accAsList;
	
	/**
	 * Constructeur.
	 */
	public BillingCodeManager() {
		currentPage = 1;
		accNumber = 0;
		isFiltering = false;
		isEmpty = true;
		filter = "";
		selectedAcc = "";
		activityWhichOpenedCopySession = "";
		accAsList = Collections.synchronizedList(new LinkedList<String>());
		cocadLimit = 26;
		limitPerPages = 7;
		limited = false;
	}

	/**
	 * Retourne la liste des résultats.
	 * @return Liste de codes de facturation.
	 */
	public List<String> getAccAsList() {
		return accAsList;
	}

	/**
	 * Retourne le nombre de codes de facturation totaux sur le serveur.
	 * @return le nombre de codes de facturation totaux sur le serveur.
	 */
	public float getAccNumber() {
		return accNumber;
	}

	/**
	 *	Renseigne le nombre de codes de facturation totaux sur le serveur.
	 * @param accNumber	Nombre de codes de facturation totaux sur le serveur.
	 */
	public void setAccNumber(float accNumber) {
		this.accNumber = accNumber;
	}

	/**
	 * Retourne la limite des objets retournes par le serveur.
	 * @return Nombre limite d'objet retournes par le serveur. 
	 */	
	public int getCocadLimit() {
		return cocadLimit;
	}

	/**
	 * Renseigne la limite des objets retournes par le serveur.
	 * @param cocadLimit	Nombre limite d'objet retournes par le serveur. 
	 */
	public void setCocadLimit(int cocadLimit) {
		this.cocadLimit = cocadLimit;
	}

	/**
	 * Retourne le numero de la page courante.
	 * @return Numero de page courante.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Renseigne le numero de la page courante.
	 * @param currentPage	Numero de page courante.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Retourne le mot clef du filtre applique sur la liste de codes de facturation.
	 * @return Mot clef du filtre.
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 *	Renseigne le mot clef du filtre applique sur la liste de codes de facturation.
	 * @param filter	Mot clef du filtre.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Indique si la liste de codes de facturation est filtree ou non.
	 * @return vrai si la liste est filtree, sinon faux.
	 */
	public boolean isIsFiltering() {
		return isFiltering;
	}

	/**
	 * Renseigne si la liste de codes de facturation est filtree ou non.
	 * @param isFiltering	Indique si la liste est filtree ou non.
	 */
	public void setIsFiltering(boolean isFiltering) {
		this.isFiltering = isFiltering;
	}

	/**
	 * Indique si la liste de code de facturation est vide ou non.
	 * @return vrai si la liste est vide, sinon faux.
	 */
	public boolean isIsEmpty() {
		return isEmpty;
	}

	/**
	 * Renseigne si la liste de est vide ou non.
	 * @param isEmpty	Indique si la liste est vide ou non. 
	 */
	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * Indique si la liste de code de facturation est limitee ou non.
	 * @return vrai si la liste est limitee, sinon faux.
	 */	
	public boolean isLimited() {
		return limited;
	}

	/**
	 *	Renseigne si la liste de code de facturation est limitee ou non.
	 * @param limited	Indique si la liste est limitee ou non.
	 */
	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	/**
	 * Retourne le nombre de résultats maximum par page.
	 * @return Nombre de résultats par page.
	 */
	public int getLimitPerPages() {
		return limitPerPages;
	}

	/**
	 *	Renseigne le nombre de résultats maximum par page.
	 * @param limitPerPages	Nombre de résultats par page.
	 */
	public void setLimitPerPages(int limitPerPages) {
		this.limitPerPages = limitPerPages;
	}

	/**
	 * Retourne l'offset pour la requete au serveur.
	 * @return Offset pour requete.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 *	Renseigne l'offset pour la requete au serveur.
	 * @param offset	Offset pour requete.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 *	Permet de retourner l'activity a l'origine de l'ouverture de la session de copie.
	 * @return Activity ayant initialise l'activite de gestion du code de facturation.
	 */	
	public String getActivityWhichOpenedCopySession() {
		return activityWhichOpenedCopySession;
	}
	
	/**
	 *	Permet d'indiquer l'activity a l'origine de l'ouverture de la session de copie.
	 * @param activityWhichOpenedCopySession	Activity ayant initialise l'activite de gestion du code de facturation.
	 */
	public void setActivityWhichOpenedCopySession(String activityWhichOpenedCopySession) {
		this.activityWhichOpenedCopySession = activityWhichOpenedCopySession;
	}

	/**
	 * Retourne le code de facturation selectionne.
	 * @return Code de facturation selectionne.
	 */
	public String getSelectedAcc() {
		// Falls back to the user's last billing code when nothing is selected; gpUser is never
		// null since DataAccessCenter builds it eagerly.
		if ("".equals(this.selectedAcc) || this.selectedAcc == null) {
			DataAccessCenter dac = DataAccessCenter.getInstance();
			GpUser gpUser = dac.getGpUser();
			return gpUser.getAccLast();
		}
		return selectedAcc;
	}

	/**
	 * Permet de renseigner le code de facturation selectionne.
	 * @param selectedAcc	Code de facturation selectionne.
	 */
	public void setSelectedAcc(String selectedAcc) {
		this.selectedAcc = selectedAcc;
	}
	
	/**
	 * Retourne le nombre de pages totales.
	 * @return Nombre de pages total.
	 */
	public int getTotalPages() {
		return totalPages;
	}
	
	/**
	 * Permet de convertir la liste JSON de codes de facturation en liste.
	 * @param accCodes liste de code de facturation.
	 */
	public void getAccDataFromCocad(String accCodes){
		// Page count is computed before parsing, from accNumber, so setAccNumber must be called
		// before this method for the pagination to match.
		operandTotalPages();		
		
		// Strips one leading "[" and one trailing "]" of a JSON string array, then all double
		// quotes; codes containing quotes or commas are not kept intact.
		if(accCodes.indexOf("[")==0){				// Supprime le premier caractère si le parametre d'entrée begins with "["
			accCodes = JSONTools.replaceFirstOccurence(accCodes, "[", "");
		}
		if(accCodes.lastIndexOf("]")== (accCodes.length()-1)){	// Supprime le dernier caractère si le parametre d'entrée ends with "]"
			accCodes = JSONTools.replaceLastOccurence(accCodes, "]", "");
		}
		accCodes = StringUtils.replace(accCodes, "\"", ""); 		// Supprime les guillemet de la chaine de caractère.
		
		// Splits on "," with no trimming beyond one leading space below; an empty input gives one
		// empty element, so the list is not empty and isEmpty becomes false.
		String acc[] = StringUtils.delimitedListToStringArray(accCodes, ","); // split string to array.
		
		
		// The list is cleared in place rather than replaced, so callers holding the reference from
		// getAccAsList see the new content.
		accAsList.clear(); // Clear List.
		
		// Only one leading space is removed per code, matching the ", " separator that JSON
		// serializers commonly emit; trailing spaces are kept.
		for(int i = 0; i<acc.length; i++){ 							// Supprime le premier espace avant le mot si il en begins with.
			if(acc[i].indexOf(" ")==0){
				acc[i] = JSONTools.replaceFirstOccurence(acc[i], " ", "");
			}
			
			// Ajout les valeurs travaillées dans la liste de Biling code.
			accAsList.add(acc[i]);					
			
		}
		
		if(accAsList.size() > 0){ 				// Si Listing has at least one object
			this.isEmpty = false;				// => Indique que la liste n'est pas empty.
		}else{
			this.isEmpty = true;				// Sinon la liste est vide.
		}
	}

	/**
	 * Permet de remettre les variables a leurs valeurs par defaut.
	 */	
	public void clean(){
		this.offset = 0;
		this.filter = "";
		this.totalPages = 1;
		this.currentPage = 1;
		this.selectedAcc = "";
		this.isEmpty = true;
		this.activityWhichOpenedCopySession = "";
		// Unlike getAccDataFromCocad, this swaps in a new list, so references taken earlier from
		// getAccAsList keep the old emptied list.
		if(accAsList != null){
			accAsList.clear();
			accAsList = Collections.synchronizedList(new LinkedList<String>());
		}
		// These defaults must match the constructor: 26 results per server request, 7 per page.
		this.cocadLimit = 26;
		this.limitPerPages = 7;
		this.limited = false;
	}
	
	/**
	 *	Permet de retourner l'index de fin de la liste de code de facturation en fonction de la page selectionnee. 
	 * @param pageNumber	Numero de la page a afficher.
	 * @return	Index calcule en fonction de la page actuelle et du nombre maximum de res par page.
	 */	
	public int getEndIndexJobsByNumberPage(int pageNumber) {
		// Exclusive end index: page 3 with 7 per page gives 21. Page 0 gives 0, while negative
		// pages fall back to one page worth (7).
		if (pageNumber >= 0) {
			return pageNumber * limitPerPages;
		}		
		return limitPerPages;
	
	}

	/**
	 *	Permet de retourner l'index a partir duquel demarre la liste de code de facturation.
	 * @param pageNumber	Page a afficher a l'utilisateur.
	 * @return index a laquelle debute la liste de code de facturation.
	 */	
	public int getStartIndexJobsByNumberPage(int pageNumber) {
		// Inclusive start index: page 3 with 7 per page gives 14; page 0 or negative gives 0.
		if (pageNumber > 0) {
			return (pageNumber - 1) * limitPerPages;
		}		
		return 0;
	
	}
	
	/**
	 * Permet de gerer la pagination en fonction du nmobre total d'elements.
	 */
	private void operandTotalPages() {
		double doubleValue;
		// accNumber is a float, so the division is not truncated: 15 codes over 7 per page gives
		// 2.14, rounded up to 3 pages.
		doubleValue = this.accNumber / this.limitPerPages;
		totalPages = (int) Math.ceil(doubleValue);
		
		// Zero results still count as one page so page 1 stays valid.
		if(totalPages < 1){
			totalPages = 1;
		}
		// Keeps the current page in range when a new, shorter result set arrives.
		if(currentPage > totalPages){
			currentPage = totalPages;
		}
		
	}

}
