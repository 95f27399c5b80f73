#!/usr/bin/env python3
"""Android resource step for the Maven build (Debian's aapt 1, no Android SDK).

Unpacks the AAR dependencies (classes into target/classes or target/test-classes), rewrites
their res/ for aapt 1, builds a small framework extension for API 31+ framework names, links the
app's and the libraries' resources into target/resources.ap_, writes each library's R class with
the linked values into target/generated-sources/r, and writes Robolectric's test_config.properties.
Usage: res.py BASEDIR ANDROID_ALL_JAR
"""
import glob, os, re, shutil, subprocess, sys

base, android_all = sys.argv[1], sys.argv[2]
T = os.path.join(base, 'target')
FW = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(base, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(base, 'src/main/res')
AP = os.path.join(T, 'resources.ap_')


def run(*cmd):
    return subprocess.run(cmd, check=True, stdout=subprocess.PIPE, text=True).stdout


def newer(src, dst):
    return not os.path.exists(dst) or os.path.getmtime(src) > os.path.getmtime(dst)


def unpack(kind, classes):
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(T, 'aar', name)
        stamp = os.path.join(d, '.done')
        if newer(aar, stamp):
            shutil.rmtree(d, ignore_errors=True)
            os.makedirs(d)
            run('unzip', '-q', '-o', aar, '-d', d)
            for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
                if os.path.exists(jar):
                    subprocess.run(['unzip', '-q', '-o', jar, '-d', classes, '-x', 'META-INF/*.SF',
                                    'META-INF/*.RSA', 'META-INF/*.DSA', 'META-INF/MANIFEST.MF',
                                    # replaced by the stand-ins in stubs/ (2.0.0 lacks extra command handlers
                                    # and the launch that takes a CustomTabsCallback)
                                    'com/google/androidbrowserhelper/trusted/DelegationService*.class',
                                    'com/google/androidbrowserhelper/trusted/TwaLauncher*.class'], check=True)
            open(stamp, 'w').close()
        libs.append(d)
    return libs


def patch_res(src, dst):
    """Copies an AAR's res/ and rewrites what aapt 1 rejects."""
    shutil.copytree(src, dst)
    files = glob.glob(os.path.join(dst, '*', '*.xml'))
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for f, s in texts.items():
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S):
            macros[m.group(1)] = m.group(2).strip()
    for f, s in texts.items():
        original = s
        if macros:
            s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
            for _ in range(5):
                s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        s = re.sub(r'(<declare-styleable.*?</declare-styleable>)',
                   lambda m: re.sub(r'<attr [^>]*name="android:[^>]*>',
                                    lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(1)), s, flags=re.S)
        if s != original:
            open(f, 'w', encoding='utf-8').write(s)
        texts[f] = s
    return texts.values()


def fw_extension():
    """Resource APK (package id 0x01) declaring the API 31+ framework attrs/colors missing in framework-res (API 29)."""
    apk = os.path.join(T, 'fwext.apk')
    if os.path.exists(apk):
        return apk
    have = set(re.findall(r'spec resource 0x\w+ android:(\w+/\w+):', run('aapt', 'dump', 'resources', FW)))
    d = os.path.join(T, 'fwext')
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, 'res', 'values'))
    out = []
    for typ in ('attr', 'color'):
        javap_out = run('javap', '-constants', '-cp', android_all, 'android.R$' + typ)
        for name, val in re.findall(r'public static final int (\w+) = (-?\d+);', javap_out):
            if typ + '/' + name in have:
                continue
            out.append('<attr name="%s"/>' % name if typ == 'attr' else '<color name="%s">#ff000000</color>' % name)
            out.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, name, int(val) & 0xffffffff))
    open(os.path.join(d, 'res', 'values', 'public.xml'), 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(out))
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run('aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'), '-S', os.path.join(d, 'res'), '-F', apk)
    return apk


def link(libs):
    inputs = [MANIFEST] + glob.glob(APP_RES + '/**', recursive=True)
    inputs += [os.path.join(lib, '.done') for lib in libs]
    if os.path.exists(AP) and not any(newer(f, AP) for f in inputs) and os.path.exists(os.path.join(T, 'rgen', 'R.txt')):
        return False
    res_dirs = []
    ids = set()
    shutil.rmtree(os.path.join(T, 'res'), ignore_errors=True)
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
            dst = os.path.join(T, 'res', os.path.basename(lib))
            for s in patch_res(os.path.join(lib, 'res'), dst):
                ids.update(re.findall(r'@\+id/([\w.]+)', s))
            res_dirs.append(dst)
    for f in glob.glob(APP_RES + '/*/*.xml'):
        ids.update(re.findall(r'@\+id/([\w.]+)', open(f, encoding='utf-8').read()))
    ids_dir = os.path.join(T, 'res', '_ids', 'values')
    os.makedirs(ids_dir)
    open(os.path.join(ids_dir, 'ids.xml'), 'w').write(
        '<resources>\n%s\n</resources>\n' % '\n'.join('<item type="id" name="%s"/>' % i for i in sorted(ids)))
    rgen = os.path.join(T, 'rgen')
    shutil.rmtree(rgen, ignore_errors=True)
    os.makedirs(rgen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST]
    for d in [APP_RES, os.path.dirname(ids_dir)] + res_dirs:
        if os.path.isdir(d):
            cmd += ['-S', d]
    cmd += ['-I', FW, '-I', fw_extension(), '-F', AP, '-J', rgen, '--output-text-symbols', rgen]
    subprocess.run(cmd, check=True)
    return True


def library_r(libs):
    values = {}
    for line in open(os.path.join(T, 'rgen', 'R.txt')):
        p = line.split(' ', 3)
        values[(p[1], p[2])] = (p[0], p[3].strip())
    pkgs = {}
    for lib in libs:
        rtxt = os.path.join(lib, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        syms = pkgs.setdefault(pkg, {})
        for line in open(rtxt):
            p = line.split(' ', 3)
            if len(p) == 4 and (p[1], p[2]) in values:
                syms.setdefault(p[1], {})[p[2]] = values[(p[1], p[2])]
    out = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(out, ignore_errors=True)
    for pkg, syms in pkgs.items():
        if pkg == 'vikas.guru.web2app':
            continue
        lines = ['package %s;' % pkg, '', 'public final class R {']
        for typ in sorted(syms):
            lines.append('  public static final class %s {' % typ)
            for name, (jt, v) in sorted(syms[typ].items()):
                lines.append('    public static final %s %s = %s;' % (jt, name, v))
            lines.append('  }')
        lines.append('}')
        d = os.path.join(out, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def main():
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    libs = unpack('main', os.path.join(T, 'classes'))
    unpack('test', os.path.join(T, 'test-classes'))
    if link(libs) or not os.path.isdir(os.path.join(T, 'generated-sources', 'r')):
        library_r(libs)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=vikas.guru.web2app\n'
        % (MANIFEST, os.path.join(base, 'src/main/assets'), AP))


main()
