#!/usr/bin/env python3
"""Stand-in for the driver's `ecmd` command-line tool (installed on PATH as ecmd and ecmd64).

The driver does not exist here. The state lives in the data folder named by ENM_DATA:
  ecmd.cfg    the drive listing, one line a drive:
              N: PhysicalDriveN VENDOR PRODUCT 0 0 SECTORS BYTES SECTSIZE PARTS OFFLINE KIND BOOT BUS STATE
              (PARTS partitions on the drive, OFFLINE 1 when offline, KIND 2 SSD / 1 HDD,
              BOOT B or -, STATE C in tier, H captured, O orphan, V in vdrive, - free)
  ecmd.state  settings: a "global" line, one "tier" line a tier, one "vdrive" line a vdrive
The program reads the exit value, and for long commands the first line of ecmd.cmp.
The native library stand-in (stubs/belbeto) and the service (stubs/entier_service.py) read the
same files.
"""
import os
import re
import sys
import time

NAME, VENDOR, PRODUCT, SECTORS, BYTES, SECTSIZE, PARTS, OFFLINE, KIND, BOOT, BUS, STATE = 0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13
VENDOR_NAME, PRODUCT_NAME = "QUADANO", "FuzeDrive"
MAX_TIERS, MAX_DRIVES_PER_TIER = 10, 16
PAGE_SIZES = {"4M": 4 << 20, "2M": 2 << 20, "1M": 1 << 20, "512K": 512 << 10, "256K": 256 << 10, "128K": 128 << 10}
MODES = {"fast_first": (32, 0), "fast_last": (32, 1), "fast_split": (32, 2), "reserve_last": (32, 6),
         "reserve_first": (32, 7), "reserve_adv_last": (32, 8), "reserve_adv_first": (32, 9),
         "copy_last": (48, 8), "copy_first": (48, 9), "copy_tier": (48, 8), "full_tier": (32, 0)}
PROMOTE = {"normal": 10, "aggressive": 1, "slow": 11}
POLICY = {"rdio": 0, "rwio": 1, "rdblocks": 2, "rwblocks": 3}
POOLING = {"Single": 0x0f, "Linear": 0x1f, "Stripe": 0, "Mirror": 1}


class Failure(Exception):
    """An error code the program names (ECMD.md): the command's result."""


class State:
    def __init__(self, folder):
        self.folder = folder
        with open(self.path("ecmd.cfg")) as f:
            self.drives = [re.split("[ :]+", line.strip())[1:] for line in f if line.strip()]
        self.settings = []
        if os.path.exists(self.path("ecmd.state")):
            with open(self.path("ecmd.state")) as f:
                for line in f:
                    words = line.split()
                    if words and not words[0].startswith("#"):
                        self.settings.append((words[0], dict(w.split("=", 1) for w in words[1:])))
        if not self.all("global"):
            self.settings.insert(0, ("global", {"pagesize": "1048576", "drivetype": "0", "ostype": "1", "changes": "0"}))

    def path(self, name):
        return os.path.join(self.folder, name)

    def all(self, kind):
        return [s for k, s in self.settings if k == kind]

    @property
    def glob(self):
        return self.all("global")[0]

    def write(self, name, text):
        temp = self.path(name + ".tmp")
        with open(temp, "w") as f:
            f.write(text)
        os.replace(temp, self.path(name))

    def save(self):
        self.glob["changes"] = str(int(self.glob.get("changes", "0")) + 1)
        self.write("ecmd.cfg", "".join("%d: %s\n" % (i, " ".join(d)) for i, d in enumerate(self.drives)))
        self.write("ecmd.state", "".join(k + "".join(" %s=%s" % kv for kv in s.items()) + "\n" for k, s in self.settings))

    # --- lookups ---------------------------------------------------------------------------
    def drive(self, number):
        for d in self.drives:
            if d[NAME] == "PhysicalDrive%d" % number:
                return d
        raise Failure(-1)

    def tier(self, t):
        for s in self.all("tier"):
            if int(s["t"]) == t:
                return s
        raise Failure(-1)

    def vdrive(self, v):
        for s in self.all("vdrive"):
            if int(s["v"]) == v:
                return s
        raise Failure(-1)

    def number(self, ref):
        """Drive<N>, vdrive<N>, or a bare drive number, as a PhysicalDrive number."""
        if ref.lower().startswith("vdrive"):
            return int(self.vdrive(int(ref[6:]))["drive"])
        if ref.startswith("Drive"):
            ref = ref[5:]
        if not ref.isdigit():
            raise Failure(-1)
        return int(ref)

    def tier_of(self, ref):
        """t=<N>, a digit, or the Drive<N> of a tier disk, as that tier's settings."""
        if ref.startswith("t="):
            return self.tier(int(ref[2:]))
        if ref.isdigit() and len(ref) == 1:
            return self.tier(int(ref))
        number = self.number(ref)
        for s in self.all("tier"):
            if int(s["drive"]) == number:
                return s
        raise Failure(-1)

    def gib(self, d):
        return int(d[SECTORS]) * int(d[BYTES]) >> 30

    def members(self, ref_number):
        """The physical drives behind a drive number (a vdrive stands for its members)."""
        for s in self.all("vdrive"):
            if int(s["drive"]) == ref_number:
                return [self.drive(int(n)) for n in s["drives"].split(",")]
        return [self.drive(ref_number)]

    def next_drive_number(self):
        return max([int(d[NAME][13:]) for d in self.drives if d[NAME].startswith("PhysicalDrive")] + [-1]) + 1

    # --- changes ---------------------------------------------------------------------------
    def claim(self, numbers, state, data_allowed):
        drives = [m for n in numbers for m in self.members(n)]
        if len(drives) > MAX_DRIVES_PER_TIER:
            raise Failure(-63)
        for d in drives:
            if d[OFFLINE] == "1" or d[VENDOR] == VENDOR_NAME and d[PRODUCT] != "VDRIVE":
                raise Failure(-4)
            if d[STATE] not in ("-", "V") or d[STATE] == "V" and state != "C":
                raise Failure(-4)
            if int(d[SECTORS]) * int(d[BYTES]) < 2 << 30:
                raise Failure(-7)
            if not data_allowed and int(d[PARTS]) > 0:
                raise Failure(-8)
        return drives

    def new_disk(self, product, size_sectors, boot):
        number = self.next_drive_number()
        self.drives.append(["PhysicalDrive%d" % number, VENDOR_NAME, product, "0", "0", str(size_sectors), "512",
                            "512", "0", "0", "1", boot, "SATA", "-"])
        return number

    def create_tier(self, fast, slow, mode_name, transform=False):
        """A tier over the fast and slow drive numbers (slow None: a single-drive tier)."""
        if len(self.all("tier")) >= MAX_TIERS:
            raise Failure(-53)
        numbers = [n for n in (fast, slow) if n is not None]
        drives = self.claim(numbers, "C", transform or mode_name not in ("copy_tier", "copy_first", "copy_last"))
        used = {int(s["t"]) for s in self.all("tier")}
        t = min(set(range(MAX_TIERS)) - used)
        mode, init = MODES.get(mode_name, (32, 0)) if slow is not None else (15, 5 if transform else 0)
        boot = "B" if any(d[BOOT] in ("B", "V") for d in drives) else "-"
        sectors = sum(int(d[SECTORS]) * int(d[BYTES]) // 512 for d in drives)
        disk = self.new_disk("T%02d%s" % (t, PRODUCT_NAME), sectors, boot)
        # the tier keeps its members' data, and shows as the drive type set before the create
        self.drive(disk)[PARTS] = str(max(int(d[PARTS]) for d in drives))
        self.drive(disk)[KIND] = {"1": "2", "2": "1"}.get(self.glob.get("drivetype", "0"), max(d[KIND] for d in drives))
        for d in drives:
            d[BOOT] = "-"
        for n in numbers:
            self.drive(n)[STATE] = "C"
        self.settings.append(("tier", {
            "t": str(t), "drive": str(disk), "fast": str(fast if slow is not None else -1),
            "slow": str(slow if slow is not None else fast), "mode": str(mode), "init": str(init),
            "pagesize": self.glob["pagesize"], "promote": "10", "global": "1", "policy": "0",
            "multi": "2" if any(self.is_vdrive(n) for n in numbers) else "0", "cache": "0", "carve": "0",
            "created": str(int(time.time())), "boot": boot}))
        return t

    def is_vdrive(self, number):
        return any(int(s["drive"]) == number for s in self.all("vdrive"))

    def release(self, number, boot="-"):
        d = self.drive(number)
        d[STATE] = "-"
        if not self.is_vdrive(number):
            d[BOOT] = boot

    def delete_tier(self, s, keep_boot=False):
        disk = self.drive(int(s["drive"]))
        if int(disk[PARTS]) > 0 and not keep_boot:
            raise Failure(-64)
        boot = s.get("boot", "-") if keep_boot else "-"
        for member in (int(s["fast"]), int(s["slow"])):
            if member >= 0:
                self.release(member, boot)
                boot = "-"
        self.drives.remove(disk)
        self.settings.remove(("tier", s))

    def create_vdrive(self, numbers, pooling):
        drives = self.claim(numbers, "V", False)
        used = {int(s["v"]) for s in self.all("vdrive")}
        v = min(set(range(64)) - used)
        ssd = all(d[KIND] == "2" for d in drives)
        sizes = [int(d[SECTORS]) * int(d[BYTES]) // 512 for d in drives]
        sectors = {"Stripe": min(sizes) * len(sizes), "Mirror": min(sizes)}.get(pooling, sum(sizes))
        disk = self.new_disk("VDRIVE", sectors, "-")
        self.drive(disk)[KIND] = "2" if ssd else "1"
        for d in drives:
            d[STATE] = "V"
        self.settings.append(("vdrive", {"v": str(v), "drive": str(disk), "drives": ",".join(map(str, numbers)),
                                         "pooling": pooling}))
        return v

    def delete_vdrive(self, s):
        for n in s["drives"].split(","):
            self.drive(int(n))[STATE] = "-"
        self.drives.remove(self.drive(int(s["drive"])))
        self.settings.remove(("vdrive", s))


def bitmap(state, base, bits, test):
    result = 0
    for n in range(30):
        if bits >> n & 1:
            try:
                if test(state.drive(base + n)):
                    result |= 1 << n
            except Failure:
                pass
    return result


def etest(state, args):
    test, rest = int(args[0]), args[1:]
    if test in (38, 39):
        column, limit = (OFFLINE, "0") if test == 38 else (PARTS, "0")
        return bitmap(state, int(rest[0]), int(rest[1], 16), lambda d: d[column] != limit)
    if test == 81:
        return int(state.glob.get("ostype", "1"))
    if test == 82:
        return 0  # licensed cache GB: no licence is installed
    if test == 100:
        drive = state.drive(int(state.tier_of(rest[0])["drive"])) if rest[0].startswith("t=") else state.drive(state.number(rest[0]))
        return 1 if drive[BOOT] in ("B", "V") and int(drive[PARTS]) > 0 else 0
    if test == 77:
        return int(state.glob.get("legacy", "0"))
    if test == 83:
        return sum(state.gib(d) for ref in rest for d in [state.drive(state.number(ref))])
    if test in (34, 35):
        a, b = (state.drive(state.number(r))[KIND] for r in rest[:2])
        return int(a >= b) if test == 34 else int(a == b)
    if test in (51, 55):
        s = state.tier_of(rest[0])
        if test == 51:
            return int(s["mode"])
        pool = [POOLING["Single"] if int(n) < 0 or not state.is_vdrive(int(n)) else
                POOLING[next(v["pooling"] for v in state.all("vdrive") if v["drive"] == n)] for n in (s["fast"], s["slow"])]
        return pool[0] | pool[1] << 16
    if test == 84:
        return int(state.tier_of(rest[0]).get("carve", "0"))
    if test == 85:
        return next((int(s["drive"]) for s in state.all("tier") if s.get("carve", "0") != "0"), -1)
    if test in (91, 57):
        s = state.tier_of(rest[0])
        left = int(s.get("migrate", "0"))
        if test == 91:
            return state.gib(state.drive(int(s["fast"]))) * 1024 if int(s["fast"]) >= 0 else 0
        return left | ((1 if left else 2) << 29)
    if test == 102:
        return int(state.glob.get("secureboot", "0"))
    if test == 113:
        return int(state.glob.get("biosdriver", "0"))
    raise Failure(-1)


def run(state, args):
    words = [a for a in args if a not in ("--suppress", "--force", "--release")]
    command, rest = words[0], words[1:]
    if command == "--etest":
        return etest(state, rest)
    if command == "--license":
        return 1  # a licence server's job: always refused
    if command == "--reboot":
        return 0
    if command == "--list":
        for i, d in enumerate(state.drives):
            print("%d: %s" % (i, " ".join(d)))
        return 0
    if command in ("--partitions", "--offline"):
        s = state.drive(int(state.tier_of(rest[0])["drive"])) if rest[0].startswith("t=") or rest[0].isdigit() \
            else state.drive(state.number(rest[0]))
        return int(s[PARTS] if command == "--partitions" else s[OFFLINE])
    if command == "--stats":
        cache = int(state.tier_of(rest[1])["cache"])
        return cache if cache else -1
    if command == "--pagesize":
        if not rest:
            return int(state.glob["pagesize"])
        value = rest[0]
        state.glob["pagesize"] = str(PAGE_SIZES[value] if value in PAGE_SIZES else
                                     int(value[:-1]) << 10 if value.endswith("K") else int(value))
    elif command == "--drivetype":
        if not rest:
            return int(state.glob["drivetype"])
        if rest[0].startswith("Drive") and len(rest) == 1:
            return 1 if state.drive(state.number(rest[0]))[KIND] == "2" else 0
        if len(rest) == 2:
            state.drive(state.number(rest[1]))[KIND] = "2" if rest[0] == "SSD" else "1"
        else:
            state.glob["drivetype"] = str({"PDD": 0, "SSD": 1, "HDD": 2}.get(rest[0], rest[0]))
    elif command == "--promote":
        s = state.tier_of(rest[1])
        if rest[0] in ("on", "off"):
            s["global"] = "1" if rest[0] == "on" else "0"
        else:
            s["promote"] = str(PROMOTE[rest[0]])
    elif command == "--policy":
        state.tier_of(rest[1])["policy"] = str(POLICY[rest[0]])
    elif command == "--update":
        state.drive(state.number(rest[0]))
        return 0
    elif command == "--clean":
        targets = state.members(int(state.tier_of(rest[0])["drive"])) if rest[0].startswith("t=") or rest[0].isdigit() \
            else state.members(state.number(rest[0]))
        for d in targets:
            d[PARTS] = "0"  # the program cleans a drive after the user agrees to lose its partitions
            if d[STATE] in ("H", "O"):
                d[STATE] = "-"
    elif command == "--create" and rest[:1] == ["cache"]:
        size = rest[2].upper()
        state.tier_of(rest[1])["cache"] = size[:-1] if size.endswith("G") else size
    elif command == "--delete" and rest[:1] == ["cache"]:
        state.tier_of(rest[1])["cache"] = "0"
    elif command in ("--create", "--transform"):
        return create(state, command == "--transform", rest)
    elif command == "--untransform":
        state.delete_tier(state.tier_of(rest[2]), keep_boot=True)
    elif command == "--delete":
        number = state.number(rest[0]) if rest[0].startswith("Drive") else None
        if number is not None and state.is_vdrive(number):
            state.delete_vdrive(next(v for v in state.all("vdrive") if int(v["drive"]) == number))
        elif number is not None and state.drive(number)[STATE] in ("H", "O"):
            state.drive(number)[STATE] = "-"
        else:
            state.delete_tier(state.tier_of(rest[0]))
    elif command == "--delete_all":
        for s in list(state.all("tier")):
            state.delete_tier(s)
        for s in list(state.all("vdrive")):
            state.delete_vdrive(s)
    elif command == "--convert":
        return convert(state, state.tier_of(rest[0]), rest[1], rest[2:])
    else:
        raise Failure(-1)
    state.save()
    return 0


def create(state, transform, rest):
    modes = [w for w in rest if w in MODES or w in POOLING]
    refs = [w for w in rest if w not in modes and w != "tdrive" and not w.startswith("boot")]
    if rest[:1] == ["vdrive"]:
        result = state.create_vdrive([state.number(r) for r in refs[1:]], (modes or ["Linear"])[0])
    elif "tdrive" in rest:
        result = state.create_tier(state.number(refs[0]), None, None, transform)
    elif not refs:
        # joins the two vdrives just made: the one over solid-state drives is the fast one
        free = [v for v in state.all("vdrive") if state.drive(int(v["drive"]))[STATE] == "-"][-2:]
        if len(free) < 2:
            raise Failure(-1)
        free.sort(key=lambda v: state.drive(int(v["drive"]))[KIND], reverse=True)
        result = state.create_tier(int(free[0]["drive"]), int(free[1]["drive"]), (modes or ["fast_first"])[0])
    elif len(refs) == 1:
        result = state.create_tier(state.number(refs[0]), None, None, transform)
    else:
        pair = [state.number(r) for r in refs[:2]]
        if transform:  # a transform takes its two drives in any order: the solid-state one is the fast one
            pair.sort(key=lambda n: state.drive(n)[KIND], reverse=True)
        result = state.create_tier(pair[0], pair[1], (modes or ["fast_first"])[0], transform)
    state.save()
    return result


def convert(state, s, action, rest):
    if action in ("full_tier", "reserve", "reserve_adv", "full_single"):
        s["init"] = str({"full_tier": 0, "reserve": 6, "reserve_adv": 8, "full_single": 5}[action])
    elif action in ("tiered", "copy_tier"):
        if int(s["fast"]) >= 0:
            raise Failure(-1)
        new = state.number(rest[0])
        state.claim([new], "C", action == "tiered")
        for d in state.members(new):
            d[STATE] = "C"
        s["fast"], s["mode"] = str(new), "32" if action == "tiered" else "48"
        disk = state.drive(int(s["drive"]))
        disk[SECTORS] = str(int(disk[SECTORS]) + sum(int(d[SECTORS]) * int(d[BYTES]) // 512 for d in state.members(new)))
    elif action == "single":
        if int(s["fast"]) < 0:
            raise Failure(-1)
        megabytes = state.gib(state.drive(int(s["fast"]))) * 1024
        for left in (megabytes, megabytes // 2, 0):
            state.write("ecmd.prg", "%d\n" % left)
        s["migrate"], s["premode"], s["mode"] = "0", s["mode"], "15"
    elif action == "migratecomplete":
        if s["mode"] != "15" or int(s["fast"]) < 0:
            raise Failure(-1)
        fast = int(s["fast"])
        state.release(fast)
        disk = state.drive(int(s["drive"]))
        disk[SECTORS] = str(int(disk[SECTORS]) - sum(int(d[SECTORS]) * int(d[BYTES]) // 512 for d in state.members(fast)))
        s["fast"] = "-1"
        s.pop("premode", None)
    elif action == "stop":
        s["mode"] = s.pop("premode", s["mode"])
    elif action == "status":
        return int(s.get("migrate", "0"))
    else:
        raise Failure(-1)
    state.save()
    return 0


def main(args):
    if args[:1] in (["--create"], ["--transform"]) and args[1:2] != ["cache"]:
        # the driver takes minutes to create a tier: ENM_CREATE_SECONDS stands for that time
        time.sleep(float(os.environ.get("ENM_CREATE_SECONDS", "0")))
    state = State(os.environ["ENM_DATA"])
    try:
        result = run(state, args)
    except (Failure, IndexError, KeyError, ValueError, StopIteration) as error:
        result = error.args[0] if isinstance(error, Failure) else -1
    if args[:1] in (["--create"], ["--transform"], ["--delete"], ["--delete_all"], ["--convert"]) and args[1:2] != ["cache"]:
        # long commands leave their result as the first line of ecmd.cmp before they exit
        state.write("ecmd.cmp", "%d\n" % result)
    return result


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]) & 0xff)
