/*
 * Describes a navigation target read from JSON through Gson: a numeric Type code from RedirectType
 * plus the data the target needs, such as a content URL, search criteria, a custom page id, a
 * reference id and a title. getType turns a missing code into NoTrackedActivity, so callers always
 * get an int. RedirectType.getRedirectTypeValue turns a code back into a name, and any code it
 * does not list yields "NoTrackedActivity", the same name as the fallback used by getType.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Redirect
{
    @Expose
    @SerializedName("Id")
    private Integer Id;
    @Expose
    @SerializedName("ContentUrl")
    private String ContentUrl;
    @Expose
    @SerializedName("SearchCriteria")
    private SearchCriteria SearchCriteria;
    @Expose
    @SerializedName("Type")
    private Integer Type;
    @Expose
    @SerializedName("CustomPageId")
    private Integer CustomPageId;
    @Expose
    @SerializedName("Title")
    private String Title;
    @Expose
    @SerializedName("ReferenceId")
    private Integer ReferenceId;

    /**
     * Leaves every field null; getType on such an object returns 1000.
     */
    public Redirect() {
    }

    /**
     * Sets only the type, for building a redirect in code; the other fields stay null.
     */
    public Redirect(Integer type) {Type = type;}

    public Integer getId()
    {
        return Id;
    }

    public void setId(Integer id)
    {
        Id = id;
    }


    /**
     * Returned as stored; no check is made that it is a well-formed URL.
     */
    public String getContentUrl()
    {
        return ContentUrl;
    }

    public void setContentUrl(String contentUrl)
    {
        ContentUrl = contentUrl;
    }


    /**
     * Returns the criteria as deserialized; null when the payload carried none, so callers must
     * check it before use.
     */
    public SearchCriteria getSearchCriteria()
    {
        return SearchCriteria;
    }

    public void setSearchCriteria(SearchCriteria search)
    {
        SearchCriteria = search;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }


    public int getType()
    {
        // A null code becomes NoTrackedActivity (1000); for example new Redirect().getType()
        // returns 1000, while new Redirect(RedirectType.Cart).getType() returns 5.
        if(Type == null) return RedirectType.NoTrackedActivity;
        return Type;
    }

    /**
     * Takes a primitive, so the value is boxed and the field cannot be cleared back to null
     * through this setter.
     */
    public void setType(int type)
    {
        Type = type;
    }

    /**
     * An Integer, so null when absent; a caller comparing it with an int unboxes it and would
     * throw on null.
     */
    public Integer getCustomPageId()
    {
        return CustomPageId;
    }

    public void setCustomPageId(Integer customPageId)
    {
        CustomPageId = customPageId;
    }

    public Integer getReferenceId() {
        return ReferenceId;
    }

    public void setReferenceId(Integer referenceId) {
        ReferenceId = referenceId;
    }

    /**
     * Codes 1000 to 1008 form one block and codes 0 to 61 another; within the second block no
     * constant takes 33 to 36. Each constant is a static final int initialised with a literal,
     * which is what lets getRedirectTypeValue use them as case labels; a value computed at run
     * time could not serve as a label.
     */
    public static class RedirectType
    {
        public static final int NoTrackedActivity = 1000;
        public static final int SplashScreen = 1001;
        public static final int LoginWithBackButton = 1002;
        public static final int EditClient = 1004;
        public static final int EditClientPassword = 1003;

        public static final int DeepLink = 1005;
        public static final int Cashback = 1006;
        public static final int PDFView = 1007;
        public static final int SizeBay = 1008;

        public static final int Product = 0;
        public static final int Category = 1;
        public static final int Collection = 2;
        public static final int Fulltext = 3;
        public static final int AllStore = 4;
        public static final int Cart = 5;
        public static final int ClientOrders = 6;
        public static final int Hotsite = 7;
        public static final int Image = 8;
        public static final int Home = 9;
        public static final int Profile = 10;
        public static final int CategoryTree = 11;
        public static final int ShoppingList = 12;
        public static final int Configuration = 13;
        public static final int StoreMap = 14;
        public static final int CallCenter = 15;
        public static final int Magazine = 16;
        public static final int Settings = 17;
        public static final int Messages = 18;
        public static final int Favorites = 19;
        public static final int iOSMore = 20;
        public static final int CustomPage = 21;
        public static final int Notifications = 22;
        public static final int AppRate = 23;
        public static final int BugReport = 24;
        public static final int Logoff = 25;
        public static final int ChangeSalesChannel = 26;
        public static final int OrderList = 27;
        public static final int Ratings = 28;
        public static final int ExternalUrl = 29;
        public static final int BrandRedirect = 30;
        public static final int TechnicalAssistance = 31;
        public static final int CRMCobasi = 32;
        public static final int FrequentlyAskedQuestions = 37;
        public static final int Incident = 38;
        public static final int MibevelMagazine = 39;
        public static final int SAC = 40;
        public static final int EventAlbum = 41;
        public static final int RewardProgram = 42;
        public static final int PushList = 43;
        public static final int LookBook = 44;
        public static final int AlbumBrowser = 45;
        public static final int CategoryWithBanners = 46;
        public static final int ZenDeskChat = 47;
        public static final int ZenDeskSupport = 48;
        public static final int QrCodeScanner = 49;
        public static final int Subscription = 50;
        public static final int Reminder = 51;
        public static final int LiveStream = 52;
        public static final int InternalUrl = 53;
        public static final int PompeiaBlog = 54;
        public static final int PompeiaCard = 55;

        public static final int ExternalApiSerasa = 57;

        public static final int Club = 58;
        public static final int Banner = 59;

        /**
         * AugmentedReality is declared after the 57 to 59 codes but holds 56, between PompeiaCard
         * (55) and ExternalApiSerasa (57).
         */
        public static final int AugmentedReality = 56;
        public static final int BrandsPage = 60;
        public static final int BrandsList = 61;

        /**
         * Maps a code to its name through a switch; two case labels with the same value would not
         * compile, so a new constant that repeats an existing number is caught here as soon as it
         * gets a case. Codes without a case fall to the default, so an unknown value such as 999
         * returns the same string as NoTrackedActivity (1000).
         */
        public static String getRedirectTypeValue(int type) {
            switch (type)
            {
                case NoTrackedActivity:
                    return "NoTrackedActivity";
                case SplashScreen:
                    return "SplashScreen";
                case LoginWithBackButton:
                    return "LoginWithBackButton";
                case EditClient:
                    return "EditClient";

                case EditClientPassword:
                    return "EditClient";

                case DeepLink:
                    return "DeepLink";
                case Cashback:
                    return "Cashback";

                case AlbumBrowser:
                    return "AlbumBrowser";

                case CategoryWithBanners:
                    return "CategoryWithBanners";

                case ZenDeskChat:
                    return "ZenDeskChat";

                case ZenDeskSupport:
                    return "ZenDeskSupport";
                case LiveStream:
                    return "LiveStream";
                case InternalUrl:
                    return "InternalUrl";
                case PompeiaBlog:
                    return "PompeiaBlog";
                case PompeiaCard:
                    return "PompeiaCard";
                case AugmentedReality:
                    return "AugmentedReality";
                case ExternalApiSerasa:
                    return "ExternalApiSerasa";
                case SizeBay:
                    return "SizeBay";

                case QrCodeScanner:
                    return "QrCodeScanner";
                case PDFView:
                    return "PDFView";
                case Product:
                    return "Product";
                case Category:
                    return "Category";
                case Collection:
                    return "Collection";
                case Fulltext:
                    return "Fulltext";
                case AllStore:
                    return "AllStore";
                case Cart:
                    return "Cart";
                case ClientOrders:
                    return "ClientOrders";
                case Hotsite:
                    return "Hotsite";
                case Image:
                    return "Image";
                case Home:
                    return "Home";
                case Profile:
                    return "Profile";
                case CategoryTree:
                    return "CategoryTree";
                case ShoppingList:
                    return "ShoppingList";
                case Configuration:
                    return "Configuration";
                case StoreMap:
                    return "StoreMap";
                case CallCenter:
                    return "CallCenter";
                case Magazine:
                    return "Magazine";
                case Settings:
                    return "Settings";
                case Messages:
                    return "Messages";
                case Favorites:
                    return "Favorites";
                case iOSMore:
                    return "iOSMore";
                case CustomPage:
                    return "CustomPage";
                case Notifications:
                    return "Notifications";
                case AppRate:
                    return "AppRate";
                case BugReport:
                    return "BugReport";
                case Logoff:
                    return "Logoff";
                case ChangeSalesChannel:
                    return "ChangeSalesChannel";
                case OrderList:
                    return "OrderList";
                case Ratings:
                    return "Ratings";
                case ExternalUrl:
                    return "ExternalUrl";
                case BrandRedirect:
                    return "BrandRedirect";
                case TechnicalAssistance:
                    return "TechnicalAssistance";
                case CRMCobasi:
                    return "CRMCobasi";
                case FrequentlyAskedQuestions:
                    return "FrequentlyAskedQuestions";
                case Incident:
                    return "Incident";
                case MibevelMagazine:
                    return "MibevelMagazine";
                case SAC:
                    return "SAC";
                case EventAlbum:
                    return "EventAlbum";
                case RewardProgram:
                    return "RewardProgram";
                case PushList:
                    return "PushList";
                case LookBook:
                    return "LookBook";
                case Subscription:
                    return "Subscription";

                case Reminder:
                    return "Reminder";
                // Reached by any code without a case of its own, including values outside both
                // ranges such as -1.
                default:
                    return "NoTrackedActivity";
            }
        }
    }
}
