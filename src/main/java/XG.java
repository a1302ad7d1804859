/*
 * The style file extensions that Open File(s) offers.
 */
public class XG {
	static String[] validExtensions={"sty", "pst", "psc", "sst", "prs", "bcs"};
}
