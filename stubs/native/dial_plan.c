/*
 * Stand-in for the engine's native dial-plan library (libdial_plan): it keeps each account's
 * dial rule and matches dialled digits against it.
 *
 * A rule is "{ p1 | p2 | ... }". In a pattern, 'x' is any digit, '+' repeats the element before
 * it one or more times, '\' takes the next character literally, and any other character stands
 * for itself. The result's key: 0x1 a pattern is fully matched, 0x4 a pattern is matched and can
 * take more digits, 0 the digits are the start of a pattern, 0x2 no pattern fits.
 */
#include <jni.h>
#include <string.h>
#include <ctype.h>

#define ACCOUNTS 6
#define RULE_MAX 512

static char rules[ACCOUNTS][RULE_MAX];

enum { NONE = 0, PREFIX = 1, OPEN = 2, FULL = 3 };

/* One pattern element: a literal character or a digit class, optionally repeated. */
static int element_at(const char *p, int len, int i, char *ch, int *any, int *repeat, int *next)
{
    if (i >= len) {
        return 0;
    }
    if (p[i] == '\\' && i + 1 < len) {
        *ch = p[i + 1];
        *any = 0;
        i += 2;
    } else {
        *ch = p[i];
        *any = (p[i] == 'x' || p[i] == 'X');
        i += 1;
    }
    *repeat = (i < len && p[i] == '+');
    *next = *repeat ? i + 1 : i;
    return 1;
}

static int fits(char c, char ch, int any)
{
    return any ? isdigit((unsigned char) c) : c == ch;
}

/* How far the digits from d get in the pattern from i: the best of NONE, PREFIX, OPEN, FULL. */
static int match(const char *p, int plen, int i, const char *d, int dlen, int j, int repeated)
{
    char ch;
    int any, repeat, next;
    if (i >= plen) {
        return j == dlen ? FULL : NONE;
    }
    element_at(p, plen, i, &ch, &any, &repeat, &next);
    if (j == dlen) {
        /* still on a repeated element: more digits may come, the pattern may end here */
        return repeated && next >= plen ? OPEN : PREFIX;
    }
    if (!fits(d[j], ch, any)) {
        return NONE;
    }
    if (!repeat) {
        return match(p, plen, next, d, dlen, j + 1, 0);
    }
    {
        /* stay on the repeated element, or move past it */
        int stay = match(p, plen, i, d, dlen, j + 1, 1);
        int move = match(p, plen, next, d, dlen, j + 1, 0);
        if (move == FULL && next >= plen) {
            move = OPEN;
        }
        return stay > move ? stay : move;
    }
}

static int is_valid(const char *rule)
{
    size_t n = strlen(rule);
    size_t a = 0;
    while (a < n && isspace((unsigned char) rule[a])) a++;
    while (n > a && isspace((unsigned char) rule[n - 1])) n--;
    return n - a > 2 && rule[a] == '{' && rule[n - 1] == '}' && n < RULE_MAX;
}

JNIEXPORT jint JNICALL
Java_com_cynonex_xmeeting_phone_base_DialPlan_loadEnginesNative(JNIEnv *env, jobject self, jint line,
                                                                jboolean enable, jstring dialPlan)
{
    const char *rule;
    jint loaded = 0;
    if (line < 0 || line >= ACCOUNTS || dialPlan == NULL) {
        return 0;
    }
    rule = (*env)->GetStringUTFChars(env, dialPlan, NULL);
    if (is_valid(rule)) {
        strncpy(rules[line], rule, RULE_MAX - 1);
        loaded = 1;
    }
    (*env)->ReleaseStringUTFChars(env, dialPlan, rule);
    return loaded;
}

JNIEXPORT jobject JNICALL
Java_com_cynonex_xmeeting_phone_base_DialPlan_dialPlanEngine(JNIEnv *env, jobject self, jint account,
                                                             jstring dtmf, jint len, jboolean closeTimer)
{
    jclass cls = (*env)->FindClass(env, "com/cynonex/xmeeting/phone/base/DialPlanStateValue");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    const char *digits;
    const char *rule;
    int best = NONE;
    int dlen;
    if (account < 0 || account >= ACCOUNTS || dtmf == NULL) {
        return NULL;
    }
    digits = (*env)->GetStringUTFChars(env, dtmf, NULL);
    dlen = (int) strlen(digits);
    if (len < dlen) {
        dlen = len < 0 ? 0 : len;
    }
    rule = strchr(rules[account], '{');
    while (rule != NULL && *rule != '\0' && *rule != '}') {
        /* one pattern, without the spaces around it */
        const char *start = rule + 1;
        const char *end = start;
        int plen, state;
        while (*end != '\0' && *end != '|' && *end != '}') {
            end += (*end == '\\' && end[1] != '\0') ? 2 : 1;
        }
        while (start < end && isspace((unsigned char) *start)) start++;
        plen = (int) (end - start);
        while (plen > 0 && isspace((unsigned char) start[plen - 1])) plen--;
        state = plen > 0 ? match(start, plen, 0, digits, dlen, 0, 0) : NONE;
        if (state > best) {
            best = state;
        }
        rule = end;
    }
    (*env)->ReleaseStringUTFChars(env, dtmf, digits);
    {
        jint key = best == FULL ? 0x1 : best == OPEN ? 0x4 : best == PREFIX ? 0 : 0x2;
        return (*env)->NewObject(env, cls, init, key, (*env)->NewStringUTF(env, ""));
    }
}
