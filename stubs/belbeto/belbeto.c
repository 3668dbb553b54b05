/*
 * Stand-in for the storage-tiering driver's native library (belbeto64.so).
 *
 * The driver does not exist here. This library offers the 17 belbeTo* calls that
 * belbeto.IEnmLibrary maps through JNA and answers them from the data folder named by the
 * environment variable ENM_DATA: ecmd.cfg (the drive listing) and ecmd.state (per-tier
 * settings), both kept by the ecmd stand-in. Statistics are computed from a tier's state and the
 * time since it was created. No licence is installed: SendLicenseConfig always fails.
 *
 * Each structure mirrors the field order of its JNA counterpart (natural alignment).
 */
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/wait.h>
#include <time.h>

enum { UNKNOWN, SUCCESS, PENDING, BAD_DEVICE_REFERENCE, UNSUPPORTED_OPERATION, BAD_REQUEST,
       FAILED_IN_ROUTE, TIMEOUT, FAILED_ON_DEVICE, BAD_FILE, INSUFFICIENT_RESOURCES };

#define VERSION "1.0 (stand-in)"
#define VSP_NAME "swvsp:EnTierVSP0"
#define VSP_REFERENCE (VSP_NAME + 6)
#define REGIONS 64
#define MAX_DRIVES 160

typedef struct { int32_t operationResult; char path[1024]; } GetDefaultPathResult;
typedef struct { int32_t operationResult; } StatusResult;
typedef struct { char filename[256]; } OpenLogArgs;
typedef struct { char message[256]; } LogMessageArgs;
typedef struct { int32_t operationResult; char version[256]; } GetVersionResult;
typedef struct { int32_t operationResult; char devices[16 * 1024]; int32_t devicesCount; } ScanInitResult;
typedef struct { char target[64]; } TargetArgs;
typedef struct {
    int32_t operationResult;
    char target[64];
    int32_t lunNum, driveNum, isCaptured, bootDrive, driveProtocol, driveType, tDiskNum;
    int64_t capacity;
    int32_t storeFilterInstance, storeFilterDeviceId;
    char vendorName[10], modelName[40], rev[10], serialNumber[22], deviceName[32], deviceClass[32], wwn[8];
    int32_t promoteRate, pageSize;
    int8_t initMode, policy, promoteGlobal, multiDisk;
    int32_t sectorSize;
} GetDriveInfoResult;
typedef struct { char target[64]; uint8_t tDisk; int64_t startLBA, endLBA; } GetLBAMappingArgs;
typedef struct { int32_t operationResult, pagesFast, pagesSlow, pagesLocked, pagesUnlocked; } GetLBAMappingResult;
typedef struct { char target[64]; uint8_t log, page, numPages, tDisk; } DoReadLogArgs;
typedef struct { int32_t operationResult; uint8_t logBuffer[16 * 1024]; int32_t readLogDataCount; } DoReadLogResult;
typedef struct { char target[64]; uint8_t tDisk; } StatsArgs;
typedef struct { int32_t operationResult; int64_t stats[128]; } StatsLongResult;
typedef struct { int32_t operationResult; int32_t stats[128]; } StatsPromotesResult;
typedef struct { int32_t operationResult; int32_t queue[256]; } StatsQueueResult;
typedef struct { char target[64]; char command[90]; uint8_t pageCount; } ExecuteCommandArgs;
typedef struct { int32_t operationResult; uint8_t buffer[16 * 1024]; int32_t bytesReturned; } BufferResult;
typedef struct {
    int32_t operationResult;
    int8_t application, vendor;
    int32_t productid;
    int16_t productlvl;
    int8_t maxtdisks, maxpdisks, enlicversion, enlicscope, rsvd3, rsvd4, rsvd5, rsvd6;
    int64_t maxcapacity, maxtiercapacity;
    int32_t duration, startdt, currentdt, maintduration;
    char currentdtstr[40], devicename[256];
} SendLicenseConfigResult;
typedef struct { char target[64]; char cmd[1024]; } HighLevelCmdArgs;
typedef struct { int32_t operationResult, extraResults; char extendedResult[512]; } HighLevelCmdResult;

/* One line of ecmd.cfg: "N: PhysicalDriveN VENDOR PRODUCT x x SECTORS BYTES SECTSIZE x x KIND BOOT BUS STATE" */
typedef struct {
    int number;            /* N of PhysicalDriveN */
    char vendor[10], product[40], boot[4], bus[12], state[4];
    long long sectors;
    int sectorBytes, sectorSize, kind;
} Drive;

/* One "tier" line of ecmd.state: key=value words */
typedef struct {
    int t, drive, fast, slow, mode, init, pagesize, promote, global, policy, multi;
    long long created;
} Tier;

static FILE *logFile;

/* A call returns its operation result: 1 on success, else the failure code it also stores. */
#define FAIL(r, code) do { (r)->operationResult = (code); return (code); } while (0)
#define DONE(r) do { (r)->operationResult = SUCCESS; return 1; } while (0)

static const char *dataPath(void) {
    const char *path = getenv("ENM_DATA");
    return (path && *path) ? path : NULL;
}

static FILE *openData(const char *name, const char *mode) {
    char file[1024];
    if (!dataPath()) return NULL;
    snprintf(file, sizeof file, "%s/%s", dataPath(), name);
    return fopen(file, mode);
}

/* Reads the drive lines of ecmd.cfg; lines for offline or failed drives name no device. */
static int readDrives(Drive *drives) {
    char line[512];
    int count = 0;
    FILE *f = openData("ecmd.cfg", "r");
    if (!f) return -1;
    while (count < MAX_DRIVES && fgets(line, sizeof line, f)) {
        char *tok[16];
        int n = 0;
        for (char *t = strtok(line, " :\r\n"); t && n < 16; t = strtok(NULL, " :\r\n")) tok[n++] = t;
        if (n < 15 || strncmp(tok[1], "PhysicalDrive", 13) != 0) continue;
        Drive *d = &drives[count++];
        d->number = atoi(tok[1] + 13);
        snprintf(d->vendor, sizeof d->vendor, "%s", tok[2]);
        snprintf(d->product, sizeof d->product, "%s", tok[3]);
        d->sectors = atoll(tok[6]);
        d->sectorBytes = atoi(tok[7]);
        d->sectorSize = atoi(tok[8]);
        d->kind = atoi(tok[11]);
        snprintf(d->boot, sizeof d->boot, "%s", tok[12]);
        snprintf(d->bus, sizeof d->bus, "%s", tok[13]);
        snprintf(d->state, sizeof d->state, "%s", tok[14]);
    }
    fclose(f);
    return count;
}

static int isTierDisk(const Drive *d) {
    return strcmp(d->vendor, "QUADANO") == 0 && strcmp(d->product, "VDRIVE") != 0 && strlen(d->product) > 2;
}

static const Drive *findDrive(const Drive *drives, int count, int number) {
    for (int i = 0; i < count; i++)
        if (drives[i].number == number) return &drives[i];
    return NULL;
}

static int readTier(int t, Tier *tier) {
    char line[512];
    int found = 0;
    FILE *f = openData("ecmd.state", "r");
    if (!f) return 0;
    while (!found && fgets(line, sizeof line, f)) {
        if (strncmp(line, "tier ", 5) != 0) continue;
        memset(tier, 0, sizeof *tier);
        tier->t = tier->drive = tier->fast = tier->slow = -1;
        for (char *w = strtok(line + 5, " \r\n"); w; w = strtok(NULL, " \r\n")) {
            char *v = strchr(w, '=');
            if (!v) continue;
            *v++ = 0;
            long long n = atoll(v);
            if (!strcmp(w, "t")) tier->t = n;
            else if (!strcmp(w, "drive")) tier->drive = n;
            else if (!strcmp(w, "fast")) tier->fast = n;
            else if (!strcmp(w, "slow")) tier->slow = n;
            else if (!strcmp(w, "mode")) tier->mode = n;
            else if (!strcmp(w, "init")) tier->init = n;
            else if (!strcmp(w, "pagesize")) tier->pagesize = n;
            else if (!strcmp(w, "promote")) tier->promote = n;
            else if (!strcmp(w, "global")) tier->global = n;
            else if (!strcmp(w, "policy")) tier->policy = n;
            else if (!strcmp(w, "multi")) tier->multi = n;
            else if (!strcmp(w, "created")) tier->created = n;
        }
        found = tier->t == t && tier->pagesize > 0;
    }
    fclose(f);
    return found;
}

/* Pages of a tier's fast and slow member, and the seconds since the tier was created. */
typedef struct { Tier tier; long long fastPages, slowPages, seconds; } TierView;

static int viewTier(int t, TierView *v) {
    Drive drives[MAX_DRIVES];
    int count = readDrives(drives);
    if (count < 0 || !readTier(t, &v->tier)) return 0;
    const Drive *fast = findDrive(drives, count, v->tier.fast);
    const Drive *slow = findDrive(drives, count, v->tier.slow);
    v->fastPages = fast ? fast->sectors * fast->sectorBytes / v->tier.pagesize : 0;
    v->slowPages = slow ? slow->sectors * slow->sectorBytes / v->tier.pagesize : 0;
    v->seconds = time(NULL) - v->tier.created;
    if (v->seconds < 0) v->seconds = 0;
    return 1;
}

/* Regions near the start of a tier are the hottest; promotion fills the fast member over ten minutes. */
static void regionPages(const TierView *v, int region, int32_t *fastPages, int32_t *slowPages, int32_t *pending) {
    long long total = (v->fastPages + v->slowPages) / REGIONS;
    long long wanted = total * (REGIONS - region) / REGIONS;
    if (wanted > v->fastPages / REGIONS) wanted = v->fastPages / REGIONS;
    long long now = v->seconds >= 600 ? wanted : wanted * v->seconds / 600;
    *fastPages = (int32_t) now;
    *slowPages = (int32_t) (total - now);
    *pending = (int32_t) (wanted - now);
}

static int targetIsVsp(const char *target) {
    return strncasecmp(target, VSP_REFERENCE, 64) == 0;
}

/* The checks of every per-tier call: the VSP addressed and the tier known; SUCCESS or a code. */
static int checkTier(const char *target, int tDisk, TierView *v) {
    return targetIsVsp(target) && viewTier(tDisk, v) ? SUCCESS : BAD_DEVICE_REFERENCE;
}

int belbeToGetDefaultPath(void *args, GetDefaultPathResult *r) {
    memset(r, 0, sizeof *r);
    if (!dataPath()) FAIL(r, BAD_FILE);
    snprintf(r->path, sizeof r->path, "%s%s", dataPath(), dataPath()[strlen(dataPath()) - 1] == '/' ? "" : "/");
    DONE(r);
}

int belbeToOpenLog(OpenLogArgs *args, StatusResult *r) {
    memset(r, 0, sizeof *r);
    if (!args || !args->filename[0]) FAIL(r, BAD_REQUEST);
    if (logFile) fclose(logFile);
    logFile = args->filename[0] == '/' ? fopen(args->filename, "a") : openData(args->filename, "a");
    if (!logFile) FAIL(r, BAD_FILE);
    DONE(r);
}

int belbeToCloseLog(void *args, StatusResult *r) {
    memset(r, 0, sizeof *r);
    if (!logFile) FAIL(r, BAD_REQUEST);
    fclose(logFile);
    logFile = NULL;
    DONE(r);
}

int belbeToLogMessage(LogMessageArgs *args, StatusResult *r) {
    memset(r, 0, sizeof *r);
    if (!logFile) FAIL(r, BAD_FILE);
    if (!args) FAIL(r, BAD_REQUEST);
    char stamp[32];
    time_t now = time(NULL);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
    fprintf(logFile, "%s %.*s\n", stamp, (int) sizeof args->message, args->message);
    fflush(logFile);
    DONE(r);
}

int belbeToGetVersion(void *args, GetVersionResult *r) {
    memset(r, 0, sizeof *r);
    snprintf(r->version, sizeof r->version, "%s", VERSION);
    DONE(r);
}

int belbeToScanInit(void *args, ScanInitResult *r) {
    Drive drives[MAX_DRIVES];
    memset(r, 0, sizeof *r);
    int count = readDrives(drives);
    if (count < 0) FAIL(r, BAD_FILE);
    for (int i = 0; i < count; i++)
        snprintf(r->devices + 64 * i, 64, "systemdrive:PhysicalDrive%d", drives[i].number);
    snprintf(r->devices + 64 * count, 64, "%s", VSP_NAME);
    r->devicesCount = count + 1;
    DONE(r);
}

int belbeToGetDriveInfo(TargetArgs *args, GetDriveInfoResult *r) {
    Drive drives[MAX_DRIVES];
    memset(r, 0, sizeof *r);
    if (!args) FAIL(r, BAD_REQUEST);
    memcpy(r->target, args->target, sizeof r->target);
    if (strncasecmp(args->target, VSP_NAME, 64) == 0) {
        r->driveType = 5;
        snprintf(r->deviceName, sizeof r->deviceName, "%s", VSP_REFERENCE);
        snprintf(r->deviceClass, sizeof r->deviceClass, "swvsp");
        DONE(r);
    }
    if (strncasecmp(args->target, "systemdrive:PhysicalDrive", 25) != 0) FAIL(r, BAD_DEVICE_REFERENCE);
    int count = readDrives(drives);
    if (count < 0) FAIL(r, BAD_FILE);
    const Drive *d = findDrive(drives, count, atoi(args->target + 25));
    if (!d || !isdigit((unsigned char) args->target[25])) FAIL(r, BAD_DEVICE_REFERENCE);
    r->driveNum = d->number;
    r->isCaptured = strchr("CHV", d->state[0]) != NULL;
    r->bootDrive = d->boot[0] == 'B' || d->boot[0] == 'V';
    r->driveProtocol = d->kind;
    r->driveType = 1;
    r->tDiskNum = -1;
    r->capacity = d->sectors;
    r->sectorSize = d->sectorSize;
    snprintf(r->vendorName, sizeof r->vendorName, "%s", d->vendor);
    snprintf(r->modelName, sizeof r->modelName, "%s", d->product);
    snprintf(r->rev, sizeof r->rev, "1.0");
    snprintf(r->serialNumber, sizeof r->serialNumber, "SN%08d", d->number);
    snprintf(r->deviceName, sizeof r->deviceName, "PhysicalDrive%d", d->number);
    snprintf(r->deviceClass, sizeof r->deviceClass, "disk");
    if (isTierDisk(d)) {
        Tier tier;
        r->driveType = 2;
        r->tDiskNum = d->product[2] - '0';
        if (readTier(r->tDiskNum, &tier)) {
            r->promoteRate = tier.promote;
            r->pageSize = tier.pagesize;
            r->initMode = tier.init;
            r->policy = tier.policy;
            r->promoteGlobal = tier.global;
            r->multiDisk = tier.multi;
        }
    }
    DONE(r);
}

int belbeToGetLBAMapping(GetLBAMappingArgs *args, GetLBAMappingResult *r) {
    TierView v;
    memset(r, 0, sizeof *r);
    if (!args || args->endLBA < args->startLBA || args->startLBA < 0) FAIL(r, BAD_REQUEST);
    int code = checkTier(args->target, args->tDisk, &v);
    if (code != SUCCESS) FAIL(r, code);
    long long pageSectors = v.tier.pagesize / 512, regionPagesTotal = (v.fastPages + v.slowPages) / REGIONS;
    if (regionPagesTotal == 0) FAIL(r, BAD_REQUEST);
    for (long long page = args->startLBA / pageSectors; page <= args->endLBA / pageSectors; page++) {
        int32_t fast, slow, pending;
        long long region = page / regionPagesTotal;
        if (region >= REGIONS) FAIL(r, BAD_REQUEST);
        regionPages(&v, (int) region, &fast, &slow, &pending);
        if (page % regionPagesTotal < fast) r->pagesFast++; else r->pagesSlow++;
    }
    r->pagesUnlocked = r->pagesFast + r->pagesSlow;
    DONE(r);
}

static void putLong(uint8_t *buffer, int offset, long long value) {
    for (int i = 0; i < 8; i++) buffer[offset + i] = (uint8_t) (value >> (8 * i));
}

int belbeToDoReadLog(DoReadLogArgs *args, DoReadLogResult *r) {
    TierView v;
    Drive drives[MAX_DRIVES];
    memset(r, 0, sizeof *r);
    if (!args || !targetIsVsp(args->target)) FAIL(r, args ? BAD_DEVICE_REFERENCE : BAD_REQUEST);
    if (args->log != 0xa2) FAIL(r, UNSUPPORTED_OPERATION);
    if (!viewTier(args->tDisk, &v)) FAIL(r, BAD_DEVICE_REFERENCE);
    int count = readDrives(drives);
    const Drive *disk = findDrive(drives, count, v.tier.drive);
    int pageSectors = v.tier.pagesize / 512;
    r->logBuffer[0] = (uint8_t) v.tier.t;
    r->logBuffer[3] = (uint8_t) v.tier.mode;
    r->logBuffer[6] = (uint8_t) pageSectors;
    r->logBuffer[7] = (uint8_t) (pageSectors >> 8);
    snprintf((char *) r->logBuffer + 32, 17, "%-16.16s", disk ? disk->product : "");
    r->logBuffer[176] = (uint8_t) v.tier.slow;
    r->logBuffer[177] = (uint8_t) v.tier.fast;
    putLong(r->logBuffer, 208, v.fastPages);
    putLong(r->logBuffer, 216, v.slowPages);
    r->readLogDataCount = 512 * (args->numPages ? args->numPages : 1);
    DONE(r);
}

/* Region i's reads and writes (or sectors read and written) since the tier was created. */
static int statsLong(StatsArgs *args, StatsLongResult *r, int sectorsPerIo) {
    TierView v;
    memset(r, 0, sizeof *r);
    int code = args ? checkTier(args->target, args->tDisk, &v) : BAD_REQUEST;
    if (code != SUCCESS) FAIL(r, code);
    for (int i = 0; i < REGIONS; i++) {
        r->stats[i] = v.seconds * (REGIONS - i) * 10 * sectorsPerIo;
        r->stats[i + REGIONS] = v.seconds * (i + 1) * 4 * sectorsPerIo;
    }
    DONE(r);
}

int belbeToGetStatsCounters(StatsArgs *args, StatsLongResult *r) {
    return statsLong(args, r, 1);
}

int belbeToGetStatsMegaBytes(StatsArgs *args, StatsLongResult *r) {
    return statsLong(args, r, 8);
}

int belbeToGetStatsPromotes(StatsArgs *args, StatsPromotesResult *r) {
    TierView v;
    memset(r, 0, sizeof *r);
    int code = args ? checkTier(args->target, args->tDisk, &v) : BAD_REQUEST;
    if (code != SUCCESS) FAIL(r, code);
    for (int i = 0; i < REGIONS; i++) {
        int32_t pending;
        regionPages(&v, i, &r->stats[i], &r->stats[i + REGIONS], &pending);
    }
    DONE(r);
}

int belbeToGetStatsPromoteQueue(StatsArgs *args, StatsQueueResult *r) {
    TierView v;
    memset(r, 0, sizeof *r);
    int code = args ? checkTier(args->target, args->tDisk, &v) : BAD_REQUEST;
    if (code != SUCCESS) FAIL(r, code);
    for (int i = 0; i < REGIONS; i++) {
        int32_t fast, slow;
        regionPages(&v, i, &fast, &slow, &r->queue[i]);
    }
    DONE(r);
}

/* Runs an ecmd command line; its output (up to the buffer size) is the command's answer. */
static int runEcmd(const char *command, uint8_t *buffer, int size, int *bytes) {
    char line[1200];
    snprintf(line, sizeof line, "ecmd %s 2>&1", command);
    FILE *p = popen(line, "r");
    if (!p) return -1;
    *bytes = (int) fread(buffer, 1, size, p);
    int status = pclose(p);
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

int belbeToExecuteCommand(ExecuteCommandArgs *args, BufferResult *r) {
    char command[91];
    int bytes = 0;
    memset(r, 0, sizeof *r);
    if (!args || !targetIsVsp(args->target)) FAIL(r, args ? BAD_DEVICE_REFERENCE : BAD_REQUEST);
    snprintf(command, sizeof command, "%.*s", (int) sizeof args->command, args->command);
    int limit = args->pageCount ? 512 * args->pageCount : (int) sizeof r->buffer;
    int status = runEcmd(command, r->buffer, limit < (int) sizeof r->buffer ? limit : (int) sizeof r->buffer, &bytes);
    if (status < 0 || status == 255)
        FAIL(r, FAILED_ON_DEVICE);
    r->bytesReturned = bytes;
    DONE(r);
}

int belbeToKeepAliveCommand(TargetArgs *args, BufferResult *r) {
    memset(r, 0, sizeof *r);
    if (!args || !targetIsVsp(args->target)) FAIL(r, args ? BAD_DEVICE_REFERENCE : BAD_REQUEST);
    r->bytesReturned = snprintf((char *) r->buffer, sizeof r->buffer, "%s %ld", VERSION, (long) time(NULL));
    DONE(r);
}

/* No licence is installed, and nothing installs one. */
int belbeToSendLicenseConfig(void *args, SendLicenseConfigResult *r) {
    memset(r, 0, sizeof *r);
    FAIL(r, FAILED_ON_DEVICE);
}

int belbeToHighLevelCmd(HighLevelCmdArgs *args, HighLevelCmdResult *r) {
    char command[1025];
    int bytes = 0;
    memset(r, 0, sizeof *r);
    if (!args || !targetIsVsp(args->target)) FAIL(r, args ? BAD_DEVICE_REFERENCE : BAD_REQUEST);
    snprintf(command, sizeof command, "%.*s", (int) sizeof args->cmd, args->cmd);
    r->extraResults = runEcmd(command, (uint8_t *) r->extendedResult, sizeof r->extendedResult - 1, &bytes);
    if (r->extraResults < 0) FAIL(r, FAILED_ON_DEVICE);
    DONE(r);
}
