/*
 * Declares the app's HTTP calls as a Retrofit interface, where each method maps to one request and
 * Retrofit builds the implementation from the annotations. Almost every method targets the same
 * index.php address and takes app, mod and act query values that pick the server action. So the
 * caller's three strings, not the Java method name, decide what the server does. Signed calls add
 * SIGN and SAT_IMEI headers plus a fixed DEVICE header, while the other calls pass a user's token
 * pair as query values. A few methods reach outside services, such as WeChat login, through their
 * own absolute URLs.
 */
package com.zenrito.satxbs.net.service;

import com.zenrito.satxbs.net.bean.Ad;
import com.zenrito.satxbs.net.bean.AdvancedList;
import com.zenrito.satxbs.net.bean.AdvancedSection;
import com.zenrito.satxbs.net.bean.AdvancedTest;
import com.zenrito.satxbs.net.bean.AdvancedTestResult;
import com.zenrito.satxbs.net.bean.AdvancedWordsList;
import com.zenrito.satxbs.net.bean.DeleteUserNewWords;
import com.zenrito.satxbs.net.bean.ExamTime;
import com.zenrito.satxbs.net.bean.Examination;
import com.zenrito.satxbs.net.bean.HighTestWords;
import com.zenrito.satxbs.net.bean.HighWordsList;
import com.zenrito.satxbs.net.bean.LoginInfo;
import com.zenrito.satxbs.net.bean.OtherLoginStatus;
import com.zenrito.satxbs.net.bean.Rank;
import com.zenrito.satxbs.net.bean.ReadingLessions;
import com.zenrito.satxbs.net.bean.ReadingTestList;
import com.zenrito.satxbs.net.bean.ReadingTestStatus;
import com.zenrito.satxbs.net.bean.ReadingTestSublist;
import com.zenrito.satxbs.net.bean.ReadingTestWordAdd;
import com.zenrito.satxbs.net.bean.ReadingTestWords;
import com.zenrito.satxbs.net.bean.ReadingWordsTestFeedback;
import com.zenrito.satxbs.net.bean.RealQuestion;
import com.zenrito.satxbs.net.bean.RealQuestionExpand;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.bean.SharedArticle;
import com.zenrito.satxbs.net.bean.SharedArticleDetail;
import com.zenrito.satxbs.net.bean.Translation;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.net.bean.UserLessions;
import com.zenrito.satxbs.net.bean.VideoDetail;
import com.zenrito.satxbs.net.bean.VideoList;
import com.zenrito.satxbs.net.bean.VideoPassword;
import com.zenrito.satxbs.net.bean.VideoSublist;
import com.zenrito.satxbs.net.bean.Vocabulary;
import com.zenrito.satxbs.net.bean.WXAccessToken;
import com.zenrito.satxbs.net.bean.WXUserMessage;
import com.zenrito.satxbs.net.bean.WordTest;
import com.zenrito.satxbs.net.bean.WordsList210;
import com.zenrito.satxbs.net.bean.WordsTest;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Every URL here is absolute, so it replaces whatever base URL the Retrofit instance was built
 * with. Each method returns a Call that sends nothing until execute() or enqueue() runs it. A Call
 * can run only once, so a retry needs clone().
 */
public interface ApiService {



    /**
     * Takes the word or phrase as the audio query value. Unlike the other calls, the result type
     * is String, so the Retrofit instance must carry a converter able to produce one.
     */
    @GET("http://dict.youdao.com/dictvoice")
    Call<String> getPronunciation(@Query("audio") String audio);

    /**
     * Every value, including the text q, is sent as a query parameter in declaration order. A null
     * argument makes Retrofit leave that parameter out of the URL, so a complete request needs all
     * six.
     */
    @GET("http://fanyi.youdao.com/openapi.do")
    Call<Translation> getTranslation(@Query("keyfrom") String keyfrom,
                                     @Query("key") String key,
                                     @Query("type") String type,
                                     @Query("doctype") String doctype,
                                     @Query("version") String version,
                                     @Query("q") String q);


    /**
     * Returns the raw ResponseBody, so the caller reads and parses the server reply itself. The
     * body must be closed after reading, or the underlying connection is not released.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<ResponseBody> getSystemTime(@Query("app") String app, @Query("mod") String mod, @Query("act") String act);

    /**
     * Sends no user credentials. The reply is converted directly into a List of Ad, unlike the
     * bean-wrapped replies most methods here use.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<List<Ad>> getAdList(@Query("app") String app, @Query("mod") String mod, @Query("act") String act);

    /**
     * 根据imei获取登录信息
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<LoginInfo> getLoginInfo(@Header("DEVICE") String device, @Header("SAT_IMEI") String imei,
                                 @Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("login") String login, @Query("password") String password);

    /**
     * Sends the stored token pair as oauth_token and oauth_token_secret query values. With no SIGN
     * or SAT_IMEI header, it belongs to the unsigned group of calls.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<User> getUserInfo(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Like getAdList, sends only the three routing values and no credentials, and the reply is
     * converted into a List of ExamTime.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<List<ExamTime>> getExamTime(@Query("app") String app, @Query("mod") String mod, @Query("act") String act);

    /**
     * Sends only the phone number with the routing values. The reply type RegistCodeInfo is shared
     * by the name, sex, profile, avatar and vocabulary-builder calls below.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> registWithPhoneNum(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("phone") String phone);

    /**
     * uname goes into the URL, so Retrofit percent-encodes characters that are not allowed there;
     * for example, a space becomes %20.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> saveUserName(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("uname") String uname,
                                      @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * sex is a primitive int, so it can never be null and is always present in the URL, for
     * example sex=1. improveInfo below sends sex as a String instead, so there it can be left out.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> saveUserSex(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("sex") int sex,
                                     @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Sends a whole profile in one request, all as Strings: avatar height, URL and width, exam
     * time, login, password, regCode, sex and uname. Any null argument is dropped from the query
     * rather than sent empty. Unlike saveUserName, it carries login and password rather than a
     * token pair.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> improveInfo(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                     @Query("avatar_height") String avatar_height,
                                     @Query("avatar_url") String avatar_url,
                                     @Query("avatar_width") String avatar_width,
                                     @Query("exam_time") String exam_time,
                                     @Query("login") String login,
                                     @Query("password") String password,
                                     @Query("regCode") String regCode,
                                     @Query("sex") String sex,
                                     @Query("uname") String uname);



    /**
     * 获取用户词汇
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<List<Vocabulary>> getVocabulary(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                         @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * 删除用户生词本词汇
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<DeleteUserNewWords> delUserNewWords(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("word_name") String word,
                                             @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Carries nine word keys (frequency, word, meaning, type, list, sublist, example, time and
     * similar), then the token pair. delUserWords below uses the same nine keys plus uid and
     * signed headers, so a renamed key has to change in both.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<ReadingTestWordAdd> addUserReadingWord(@Query("app")
                                                        String app,
                                                @Query("mod")
                                                        String mod,
                                                @Query("act")
                                                        String act,
                                                @Query("frequency")
                                                        String frequency,
                                                @Query("word")
                                                        String word,
                                                @Query("meaning")
                                                        String meaning,
                                                @Query("type")
                                                        String type,
                                                @Query("list")
                                                        String list,
                                                @Query("sublist")
                                                        String sublist,
                                                @Query("example")
                                                        String example,
                                                @Query("time")
                                                        String time,
                                                @Query("similar")
                                                        String similar,
                                                @Query("oauth_token")
                                                        String oauth_token,
                                                @Query("oauth_token_secret")
                                                        String oauth_token_secret);


    /**
     * The part name slips a file name into the multipart header. Retrofit writes form-data;
     * name="<value>", so the embedded quotes produce name="file"; filename="avatar.png" and the
     * server sees a file field called file. The routing values still travel as query parameters,
     * not as parts, and no token pair is sent.
     */
    @Multipart
    @POST(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> uploadAvatar(@Part("file\"; filename=\"avatar.png") RequestBody avatar,
                                      @Query("app") String app, @Query("mod") String mod, @Query("act") String act);

    /**
     * Uses the same multipart part as uploadAvatar but adds the token pair, so the server can tie
     * the image to the user the pair identifies. uploadAvatar sends no user credentials.
     */
    @Multipart
    @POST(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> updataAvatar(@Part("file\"; filename=\"avatar.png") RequestBody avatar,
                                      @Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                      @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Adds one entry keyed by word_name, with its paraphrase and type. deleteFromVocabularyBuilder
     * and isExsit name the entry by the same word_name key.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> addVocabularyBuilder(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                              @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret,
                                              @Query("word_name") String word_name, @Query("paraphrase") String paraphrase, @Query("type") String type);

    /**
     * Identifies the entry by word_name alone; paraphrase and type are not sent.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> deleteFromVocabularyBuilder(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                                     @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret,
                                                     @Query("word_name") String word_name);

    /**
     * Has the same HTTP method, URL and keys as deleteFromVocabularyBuilder. Only the act or mod
     * value the caller passes tells the two requests apart on the wire.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<RegistCodeInfo> isExsit(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                                 @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret,
                                 @Query("word_name") String word_name);

    /**
     * Sends no list or sublist key, unlike the other test calls further down. The server therefore
     * has only the token pair and the routing values to pick the content from.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<WordTest> getWordTest(@Query("app") String app, @Query("mod") String mod, @Query("act") String act,
                               @Query("oauth_token") String oauth_token, @Query("oauth_token_secret") String oauth_token_secret);

    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<HighWordsList> getHighWordsList(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                         @Query("mod") String mod, @Query("act") String act, @Query("is_new") String is_new,
                                         @Query("token") String token, @Query("secret") String secret);

    /**
     * Unsigned, and keyed by list_id and sublist_id, whereas the advanced-word calls below use
     * list and sublist. The key spelling is what the server receives, so the two styles are not
     * interchangeable.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<HighTestWords> getHighWords(@Query("app") String app,
                                     @Query("mod") String mod,
                                     @Query("act") String act,
                                     @Query("list_id") String list_id,
                                     @Query("sublist_id") String sublist_id,
                                     @Query("oauth_token") String oauth_token,
                                     @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Takes no id of any kind. getAdvancedSectionList narrows by advanced_id, and the words, test,
     * check and result calls narrow further by list and sublist.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<AdvancedList> getAdvancedList(@Header("SIGN") String sign,
                                       @Header("SAT_IMEI") String imei, @Query("app") String app,
                                       @Query("mod") String mod, @Query("act") String act,
                                       @Query("token") String token, @Query("secret") String secret);

    /**
     * Adds advanced_id to the signed request. A null id drops the key entirely rather than sending
     * an empty value.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<AdvancedSection> getAdvancedSectionList(@Header("SIGN") String sign,
                                                 @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                 @Query("mod") String mod, @Query("act") String act,
                                                 @Query("advanced_id") String advanced_id,
                                                 @Query("token") String token, @Query("secret") String secret);

    /**
     * Needs the full path of advanced_id, list and sublist. getAdvancedWordsTest,
     * getAdvancedWordsTestCheck and getAdvancedTestResult take exactly the same three keys, so one
     * selection can drive all four requests.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<AdvancedWordsList> getAdvancedWordsList(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                 @Query("mod") String mod, @Query("act") String act, @Query("advanced_id") String advanced_id,
                                                 @Query("list") String list, @Query("sublist") String sublist,
                                                 @Query("token") String token, @Query("secret") String secret);

    /**
     * Has the same headers and keys as getAdvancedWordsList and differs only in return type, so
     * the routing values passed decide which reply the server sends.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<AdvancedTest> getAdvancedWordsTest(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                            @Query("mod") String mod, @Query("act") String act, @Query("advanced_id") String advanced_id,
                                            @Query("list") String list, @Query("sublist") String sublist,
                                            @Query("token") String token, @Query("secret") String secret);

    @Headers({"DEVICE:android", "Content-Type:application/x-www-form-urlencoded"})
    @POST(value = "http://api.vocab.example/index.php/")
    Call<ReadingWordsTestFeedback> feedbackAdvancedWordsTest(@Header("SIGN") String sign,
                                                             @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                             @Query("mod") String mod, @Query("act") String act, @Query("advanced_id") String advanced_id,
                                                             @Query("list") String list, @Query("sublist") String sublist,
                                                             @Query("result") String result, @Query("token") String oauth_token, @Query("secret") String oauth_token_secret);

    /**
     * Uses the same keys as getAdvancedWordsList, but replies with ReadingWordsTestFeedback, the
     * type feedbackAdvancedWordsTest also returns, so one bean handles both the submit answer and
     * the check answer.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingWordsTestFeedback> getAdvancedWordsTestCheck(@Header("SIGN") String sign,
                                                             @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                             @Query("mod") String mod, @Query("act") String act, @Query("advanced_id") String advanced_id,
                                                             @Query("list") String list, @Query("sublist") String sublist,
                                                             @Query("token") String token, @Query("secret") String secret);

    /**
     * The Java parameter oauth_token is sent under the key token, matching the other signed calls.
     * The reply is its own AdvancedTestResult rather than the shared feedback bean.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<AdvancedTestResult> getAdvancedTestResult(@Header("SIGN") String sign,
                                                   @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                   @Query("mod") String mod, @Query("act") String act,
                                                   @Query("advanced_id") String advanced_id, @Query("list") String list,
                                                   @Query("sublist") String sublist, @Query("token") String oauth_token,
                                                   @Query("secret") String secret);


    /**
     * Signed list call with no is_new key, unlike getHighWordsList; the reply is converted into
     * WordsList210.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<WordsList210> getNewHighWordsList(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                           @Query("mod") String mod, @Query("act") String act, @Query("token") String token,
                                           @Query("secret") String secret);

    /**
     * Unsigned and without credentials: only the routing values are sent. getVideoSublist then
     * narrows by clid, and getVideoDetail and getVideoPassword take a vid.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<VideoList> getVideoList(@Query("app") String app, @Query("mod") String mod, @Query("act") String act);

    /**
     * Adds clid to the routing values and still sends no headers or credentials.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<VideoSublist> getVideoSublist(@Query("app") String app, @Query("mod") String mod, @Query("act") String act, @Query("clid") String clid);

    /**
     * Signed with SIGN, SAT_IMEI and DEVICE but sends no token pair, so the request names the
     * device but not a user. getVideoPassword below adds token and secret for the same vid.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<VideoDetail> getVideoDetail(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                     @Query("mod") String mod, @Query("act") String act, @Query("vid") String vid);


    /**
     * Uses the same vid and headers as getVideoDetail plus the token pair, making it the only
     * video call that sends user credentials.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<VideoPassword> getVideoPassword(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                         @Query("mod") String mod, @Query("act") String act, @Query("vid") String vid,
                                         @Query("token") String token, @Query("secret") String secret);

    /**
     * Besides the routing values, takes eight keys in alphabetical order: begin, end, pid, pname,
     * psid, secret, sid and token. Retrofit appends them in declaration order, so the query reads
     * begin=0&end=10&pid=… up to token=…, with null ones left out. The token pair is split, with
     * secret sent before sid.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<Examination> getExamination(@Header("SIGN") String sign, @Header("SAT_IMEI") String imei, @Query("app") String app,
                                     @Query("mod") String mod,
                                     @Query("act") String act,
                                     @Query("begin") String begin,
                                     @Query("end") String end,
                                     @Query("pid") String pid,
                                     @Query("pname") String pname,
                                     @Query("psid") String psid,
                                     @Query("secret") String secret,
                                     @Query("sid") String sid,
                                     @Query("token") String token);

    /**
     * Signed request whose only user data is the token pair; no range, list or id narrows it.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<Rank> getRank(@Header("SIGN") String sign,
                       @Header("SAT_IMEI") String imei, @Query("app") String app, @Query("mod") String mod,
                       @Query("act") String act, @Query("token") String token,
                       @Query("secret") String secret);

    /**
     * Has the same signature as checkUserTestResult below. Since the method, URL and keys are
     * identical, the two differ only by the routing values the caller passes.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingWordsTestFeedback> checkUserHighTestResult(@Header("SIGN") String sign,
                                                           @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                           @Query("mod") String mod, @Query("act") String act, @Query("list") String list,
                                                           @Query("sublist") String sublist, @Query("token") String token,
                                                           @Query("secret") String secret);

    /**
     * Sends list and sublist with token and secret. It shares the ReadingWordsTestFeedback reply
     * type with the advanced check and feedback calls.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingWordsTestFeedback> checkUserTestResult(@Header("SIGN") String sign,
                                                       @Header("SAT_IMEI") String imei, @Query("app") String app,
                                                       @Query("mod") String mod, @Query("act") String act, @Query("list") String list,
                                                       @Query("sublist") String sublist, @Query("token") String token,
                                                       @Query("secret") String secret);

    /**
     * Mixes both credential styles: it is signed with SIGN and SAT_IMEI, yet passes oauth_token
     * and oauth_token_secret keys plus an explicit uid. The nine word keys match
     * addUserReadingWord, so the same word record can feed either call.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingWordsTestFeedback> delUserWords(@Header("SIGN") String sign,
                                                @Header("SAT_IMEI") String imei,
                                                @Query("app") String app,
                                                @Query("mod") String mod,
                                                @Query("act") String act,
                                                @Query("uid") String uid,
                                                @Query("frequency") String frequency,
                                                @Query("word") String word,
                                                @Query("meaning") String meaning,
                                                @Query("type") String type,
                                                @Query("list") String list,
                                                @Query("sublist") String sublist,
                                                @Query("example") String example,
                                                @Query("time") String time,
                                                @Query("similar") String similar,
                                                @Query("oauth_token") String oauth_token,
                                                @Query("oauth_token_secret") String oauth_token_secret);

    /**
     * Signed, but uses oauth_token and oauth_token_secret keys like delUserWords. It takes no list
     * or sublist, unlike getUserReadingWordList, which returns the same ReadingTestWords type for
     * one list and sublist.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestWords> getUserWords(@Header("SIGN") String sign,
                                        @Header("SAT_IMEI") String imei,
                                        @Query("app") String app,
                                        @Query("mod") String mod,
                                        @Query("act") String act,
                                        @Query("oauth_token") String oauth_token,
                                        @Query("oauth_token_secret") String oauth_token_secret);


    /**
     * Signed but carries no user credentials: only SIGN, SAT_IMEI, DEVICE and the routing values.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingLessions> getReadingLessionsList(@Header("SIGN") String sign,
                                                 @Header("SAT_IMEI") String imei,
                                                 @Query("app") String app,
                                                 @Query("mod") String mod,
                                                 @Query("act") String act);

    /**
     * Top of the reading-word chain, where begin and end, both Strings, are sent as given.
     * getUserReadingWordTestSubList takes a list, and the word, test, feedback and result calls
     * take list plus sublist.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestList> getUserReadingWordTestList(@Header("SIGN") String sign,
                                                     @Header("SAT_IMEI") String imei,
                                                     @Query("app") String app,
                                                     @Query("mod") String mod,
                                                     @Query("act") String act,
                                                     @Query("begin") String begin,
                                                     @Query("end") String end,
                                                     @Query("token") String token,
                                                     @Query("secret") String secret);

    /**
     * Adds only list; sublist is not sent at this level.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestSublist> getUserReadingWordTestSubList(@Header("SIGN") String sign,
                                                           @Header("SAT_IMEI") String imei,
                                                           @Query("app") String app,
                                                           @Query("mod") String mod,
                                                           @Query("act") String act,
                                                           @Query("list") String list,
                                                           @Query("token") String token,
                                                           @Query("secret") String secret);

    /**
     * Needs both list and sublist. getUserReadingWordsTest, feedbackUserReadingWordsTest and
     * getUserReadingTestResult take the same pair, so one selection drives all four.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestWords> getUserReadingWordList(@Header("SIGN") String sign,
                                                  @Header("SAT_IMEI") String imei,
                                                  @Query("app") String app,
                                                  @Query("mod") String mod,
                                                  @Query("act") String act,
                                                  @Query("list") String list,
                                                  @Query("sublist") String sublist,
                                                  @Query("token") String token,
                                                  @Query("secret") String secret);

    /**
     * Uses the same keys as getUserReadingWordList. The reply is converted into WordsTest, the
     * type getUserHighFrequencyWordsTest also returns.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<WordsTest> getUserReadingWordsTest(@Header("SIGN") String sign,
                                            @Header("SAT_IMEI") String imei,
                                            @Query("app") String app,
                                            @Query("mod") String mod,
                                            @Query("act") String act,
                                            @Query("list") String list,
                                            @Query("sublist") String sublist,
                                            @Query("token") String token,
                                            @Query("secret") String secret);

    @Headers({"DEVICE:android", "Content-Type:application/x-www-form-urlencoded"})
    @POST(value = "http://api.vocab.example/index.php/")
    Call<ReadingWordsTestFeedback> feedbackUserReadingWordsTest(@Header("SIGN") String sign,
                                                                @Header("SAT_IMEI") String imei,
                                                                @Query("app") String app,
                                                                @Query("mod") String mod,
                                                                @Query("act") String act,
                                                                @Query("list") String list,
                                                                @Query("sublist") String sublist,
                                                                @Query("result") String result,
                                                                @Query("token") String oauth_token,
                                                                @Query("secret") String oauth_token_secret);

    /**
     * Signed but sends no user credentials, like getReadingLessionsList. getSharedMessageDetail
     * then asks for one item by message_id.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<SharedArticle> getSharedMessageList(@Header("SIGN") String sign,
                                             @Header("SAT_IMEI") String imei,
                                             @Query("app") String app,
                                             @Query("mod") String mod,
                                             @Query("act") String act);

    /**
     * Adds message_id to the signed request; no user credentials are sent.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<SharedArticleDetail> getSharedMessageDetail(@Header("SIGN") String sign,
                                                     @Header("SAT_IMEI") String imei,
                                                     @Query("app") String app,
                                                     @Query("mod") String mod,
                                                     @Query("act") String act,
                                                     @Query("message_id") String message_id);


    /**
     * Signed, with only token and secret and no list keys; the reply is a ReadingTestStatus bean.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestStatus> getReadingTestStatus(@Header("SIGN") String sign,
                                                 @Header("SAT_IMEI") String imei,
                                                 @Query("app") String app,
                                                 @Query("mod") String mod,
                                                 @Query("act") String act,
                                                 @Query("token") String token,
                                                 @Query("secret") String secret);

    /**
     * Has the same keys and the same ReadingTestWords reply type as getUserReadingWordList, so
     * only the routing values tell the two requests apart.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingTestWords> getUserReadingTestResult(@Header("SIGN") String sign,
                                                    @Header("SAT_IMEI") String imei,
                                                    @Query("app") String app,
                                                    @Query("mod") String mod,
                                                    @Query("act") String act,
                                                    @Query("list") String list,
                                                    @Query("sublist") String sublist,
                                                    @Query("token") String token,
                                                    @Query("secret") String secret);

    /**
     * Takes sid and pid, keys that getExamination also sends, in addition to the token pair.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<RealQuestionExpand> getRealQuestionExpandInfoList(@Header("SIGN") String sign,
                                                           @Header("SAT_IMEI") String imei,
                                                           @Query("app") String app,
                                                           @Query("mod") String mod,
                                                           @Query("act") String act,
                                                           @Query("sid") String sid,
                                                           @Query("pid") String pid,
                                                           @Query("token") String token,
                                                           @Query("secret") String secret);

    /**
     * Signed with only the token pair; getRealQuestionExpandInfoList adds sid and pid to this
     * request shape.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<RealQuestion> getRealQuestionInfoList(@Header("SIGN") String sign,
                                               @Header("SAT_IMEI") String imei,
                                               @Query("app") String app,
                                               @Query("mod") String mod,
                                               @Query("act") String act,
                                               @Query("token") String token,
                                               @Query("secret") String secret);

    /**
     * Signed with the token pair and no further keys. The reply is UserLessions, unlike
     * getReadingLessionsList, which sends no credentials.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<UserLessions> getUserLessions(@Header("SIGN") String sign,
                                       @Header("SAT_IMEI") String imei,
                                       @Query("app") String app,
                                       @Query("mod") String mod,
                                       @Query("act") String act,
                                       @Query("token") String token,
                                       @Query("secret") String secret);

    /**
     * Uses list_id and sublist_id like getHighWords, but it is signed and names its credentials
     * token and secret instead of oauth_token and oauth_token_secret.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<WordsTest> getUserHighFrequencyWordsTest(@Header("SIGN") String sign,
                                                  @Header("SAT_IMEI") String imei,
                                                  @Query("app") String app,
                                                  @Query("mod") String mod,
                                                  @Query("act") String act,
                                                  @Query("list_id") String list_id,
                                                  @Query("sublist_id") String sublist_id,
                                                  @Query("token") String token,
                                                  @Query("secret") String secret);

    /**
     * Signed with the token pair, and returns the shared ReadingWordsTestFeedback bean rather than
     * a login type.
     */
    @GET(value = "http://api.vocab.example/index.php/")
    @Headers("DEVICE:android")
    Call<ReadingWordsTestFeedback> resetLogin(@Header("SIGN") String sign,
                                              @Header("SAT_IMEI") String imei,
                                              @Query("app") String app,
                                              @Query("mod") String mod,
                                              @Query("act") String act,
                                              @Query("token") String token,
                                              @Query("secret") String secret);


    /**
     * OAuth login
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<OtherLoginStatus> getOtherLoginInfo(@Query("app") String app,
                                             @Query("mod") String mod,
                                             @Query("act") String act,
                                             @Query("type") String type,
                                             @Query("type_uid") String type_uid,
                                             @Query("access_token") String access_token);

    /**
     * bind a new user for OAuth login
     */
    @GET(value = "http://api.vocab.example/index.php/")
    Call<OtherLoginStatus> bindNewUser(@Query("app") String app,
                                       @Query("mod") String mod,
                                       @Query("act") String act,
                                       @Query("type") String type,
                                       @Query("type_uid") String type_uid,
                                       @Query("access_token") String access_token);

    /**
     * Sends access_token and openid. The token is the kind that the OAuth2 authorization-code
     * exchange in getAccess_token yields, so this call comes after that one.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo?")
    Call<WXUserMessage> getWXUserMessage(@Query("access_token") String access_token, @Query("openid") String openid);

    /**
     * The app id, app secret and grant_type are fixed in the URL, so the authorization code is the
     * only value the caller supplies. Retrofit adds it after the fixed query, as in
     * …&grant_type=authorization_code&code=ABC. Under OAuth2 a code may be exchanged only once, so
     * repeating a call with the same code fails.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&" +
            "secret=YOUR_WX_APP_SECRET&grant_type=authorization_code")
    Call<WXAccessToken> getAccess_token(@Query("code") String code);

}
