package com.evrolia.hdt.statemachines.view;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.graphics.manipulator.GgraphManipulator;
import com.evrolia.hdt.graphics.manipulator.StateMachineManipulator;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;
import com.evrolia.hdt.graphics.ui.actions.CreateGraphicsConfigurationFileAction;
import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;
import com.evrolia.hdt.graphics.util.GraphicsUtil;
import com.evrolia.hdt.graphics.util.StateMachineGgraphCreator;
import com.evrolia.hdt.shared.ui.AbstractViewPart;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItem;
import com.evrolia.hdt.shared.ui.tweaking.TweakingItems;
import com.evrolia.hdt.statemachines.actions.ShowEdgeLabelsAction;
import com.evrolia.hdt.statemachines.actions.StateMachineSaveAction;
import com.evrolia.hdt.statemachines.prefs.StateMachinePreferences;
import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalysis;
import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalyzer;
import com.evrolia.hdt.vhdl.vhdl.ArchitectureDeclaration;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class StateMachineViewPart extends AbstractGraphicsViewPart<GNode> {
    public static final String ID;
    
    public static final String FILE_EXT;
    
    @Inject
    private StatemachineAnalyzer statemachineAnalyzer;
    
    @Inject
    private StateMachineSaveAction saveAction;
    
    @Inject
    private CreateGraphicsConfigurationFileAction configFileAction;
    
    @Inject
    private StateMachineManipulator manipulator;
    
    public static boolean flipped;
    
    private static final String[] strings;
    
    public StateMachineViewPart() {
        super(StateMachineViewPart.strings[0]);
    }
    
    @Override
    public AbstractViewPart.WhenToUpdate getWhenToUpdate() {
        URI pinnedFile = this.getPinnedUri();
        final URI target = (pinnedFile != null) ? pinnedFile : this.getCurrentUri();
        AbstractViewPart.WhenToUpdate _xifexpression = null;
        if (((target == null) || (target.fileExtension() == null))) {
            _xifexpression = AbstractViewPart.WhenToUpdate.TYPETIME;
        } else {
            if (Objects.equal(target.fileExtension().toLowerCase(), StateMachineViewPart.FILE_EXT)) {
                _xifexpression = AbstractViewPart.WhenToUpdate.SAVETIME;
            } else {
                _xifexpression = AbstractViewPart.WhenToUpdate.TYPETIME;
            }
        }
        return _xifexpression;
    }
    
    @Override
    public void setPinnedUri(final URI pinnedUri) {
        super.setPinnedUri(pinnedUri);
        AbstractViewPart.WhenToUpdate whenToUpdate = this.getWhenToUpdate();
        if (whenToUpdate != null) {
            switch (whenToUpdate) {
                case TYPETIME:
                    this.deregisterSaveTimeListener();
                    this.registerTypeTimeListener();
                    if (!StateMachineViewPart.flipped) {
                        return;
                    }
                    // falls through to the save-time registration
                case SAVETIME:
                    this.deregisterTypeTimeListener();
                    this.registerSaveTimeListener();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public ContextViewer createContextViewer(final Composite parent) {
        return new StateMachineContextViewer(parent, this);
    }
    
    private Iterable<StatemachineAnalysis> analysesOf(final EObject objectInsideDesignFile) {
        Iterable<StatemachineAnalysis> _xifexpression = null;
        boolean _matched = false;
        if (!_matched) {
            if (objectInsideDesignFile instanceof DesignFile) {
                _matched=true;
                _xifexpression = this.analysesOf(((DesignFile)objectInsideDesignFile));
            }
        }
        if (!_matched) {
            if (objectInsideDesignFile instanceof DiagramConfiguration) {
                _matched=true;
                final ArchitectureDeclaration arch = GraphicsUtil.getArchitectureDeclaration(((DiagramConfiguration)objectInsideDesignFile));
                if ((arch != null)) {
                    final Iterable<StatemachineAnalysis> analyses = this.analysesOf(arch);
                    Iterable<StatemachineAnalysis> _xifexpression_1 = null;
                    if ((((DiagramConfiguration)objectInsideDesignFile).getFsm() == null)) {
                        _xifexpression_1 = analyses;
                    } else {
                        // keep only the analyses of the state machine chosen in the configuration
                        _xifexpression_1 = IterableExtensions.<StatemachineAnalysis>filter(analyses, (StatemachineAnalysis it) -> {
                            return Boolean.valueOf(Objects.equal(it.getVariable().getReference(), ((DiagramConfiguration)objectInsideDesignFile).getFsm()));
                        });
                    }
                    _xifexpression = _xifexpression_1;
                }
            }
        }
        return _xifexpression;
    }
    
    @Override
    public boolean isValidConfigurationUri(final URI uri) {
        return uri.fileExtension() != null && Objects.equal(uri.fileExtension().toLowerCase(), StateMachineViewPart.FILE_EXT);
    }
    
    @Override
    public GgraphManipulator<GNode> getManipulator() {
        return this.manipulator;
    }
    
    @Override
    public GNode createModel(final Resource resource, final DiagramConfiguration config) {
        GNode _xblockexpression = null;
        {
            final DesignFile designFile = GraphicsUtil.getDesignFile(resource);
            final Iterable<StatemachineAnalysis> analysesOfDesignFile = this.analysesOf((EObject) designFile);
            Iterable<StatemachineAnalysis> _xifexpression = null;
            if ((analysesOfDesignFile != null)) {
                _xifexpression = analysesOfDesignFile;
            } else {
                _xifexpression = this.analysesOf(config);
            }
            Iterable<StatemachineAnalysis> _xifexpression_1 = null;
            if ((_xifexpression != null)) {
                _xifexpression_1 = _xifexpression;
            } else {
                _xifexpression_1 = this.analysesOf(this.getFirstContent());
            }
            Iterable<StatemachineAnalysis> _xifexpression_2 = null;
            if ((_xifexpression_1 != null)) {
                _xifexpression_2 = _xifexpression_1;
            } else {
                _xifexpression_2 = CollectionLiterals.<StatemachineAnalysis>emptyList();
            }
            final Iterable<StatemachineAnalysis> analyses = _xifexpression_2;
            final GNode model = new StateMachineGgraphCreator().createGgraph(analyses);
            if (StateMachinePreferences.flipped) {
                StateMachineViewPart.flipped = !StateMachineViewPart.flipped;
            }
            _xblockexpression = (model);
        }
        return _xblockexpression;
    }
    
    @Override
    public String loadPinUri() {
        return this.getPreferenceStoreAccessor().getPinnedStateMachine();
    }
    
    @Override
    public void savePinUri(final String pinString) {
        this.getPreferenceStoreAccessor().savePinnedStateMachine(pinString);
    }
    
    private List<StatemachineAnalysis> analysesOf(final DesignFile designFile) {
        List<StatemachineAnalysis> _xifexpression = null;
        if ((designFile == null)) {
            _xifexpression = CollectionLiterals.<StatemachineAnalysis>emptyList();
        } else {
            _xifexpression = this.statemachineAnalyzer.analyze(designFile);
        }
        return _xifexpression;
    }
    
    private Iterable<StatemachineAnalysis> analysesOf(final ArchitectureDeclaration architecture) {
        Iterable<StatemachineAnalysis> _xifexpression = null;
        if ((architecture == null)) {
            _xifexpression = CollectionLiterals.<StatemachineAnalysis>emptyList();
        } else {
            _xifexpression = this.statemachineAnalyzer.analyze(architecture);
        }
        return _xifexpression;
    }
    
    @Override
    public AbstractSaveAction<GNode> getSaveAction() {
        return this.saveAction;
    }
    
    @Override
    public void fillToolBar(final IToolBarManager toolBar) {
        super.fillToolBar(toolBar);
        final String firstButtonId = IterableExtensions.head(((Iterable<IContributionItem>)Conversions.doWrapArray(toolBar.getItems()))).getId();
        toolBar.insertBefore(firstButtonId, new ShowEdgeLabelsAction(this));
        toolBar.insertBefore(firstButtonId, this.configFileAction);
    }
    
    // decodes the string table
    static {
        String[] table = new String[4];
        int index = 0;
        String data = "0Ë¯JÊ Ô\u0000×§PÊ7\u0000Ð£\u0010Ê\u001bÇ\u000cÓ§_\u0081\u0005Ñ\u0017\u0091½JÎ\u0019Ð\u000eÞ­VÆ\u0003Ð\u0010\u0091¸WÊ\u001a\u009b0Ë¯JÊ Ô\u0000×§PÊ;Ü\u0006È\u009e_Ý\u0019\n\u0010Ò©LÎ\u001dÝ\nÜ½";
        int dataLen = "0Ë¯JÊ Ô\u0000×§PÊ7\u0000Ð£\u0010Ê\u001bÇ\u000cÓ§_\u0081\u0005Ñ\u0017\u0091½JÎ\u0019Ð\u000eÞ­VÆ\u0003Ð\u0010\u0091¸WÊ\u001a\u009b0Ë¯JÊ Ô\u0000×§PÊ;Ü\u0006È\u009e_Ý\u0019\n\u0010Ò©LÎ\u001dÝ\nÜ½".length();
        char chunkLen = '\f';
        int pos = -1;
        outer:
        while (true) {
            pos++;
            String chunk = data.substring(pos, pos + chunkLen);
            int mode = -1;
            while (true) {
                char[] chunkArr = chunk.toCharArray();
                int charPos = 0;
                do {
                    int encKey;
                    switch (charPos % 7) {
                    case 0:
                        encKey = 99;
                        break;
                    case 1:
                        encKey = 191;
                        break;
                    case 2:
                        encKey = 206;
                        break;
                    case 3:
                        encKey = 62;
                        break;
                    case 4:
                        encKey = 175;
                        break;
                    case 5:
                        encKey = 109;
                        break;
                    default:
                        encKey = 181;
                        break;
                    }
                    chunkArr[charPos] = (char) (chunkArr[charPos] ^ encKey);
                    charPos++;
                } while (charPos < chunkArr.length);
                String s = new String(chunkArr).intern();
                switch (mode) {
                case 0:
                    table[index++] = s;
                    if ((pos += chunkLen) < dataLen) {
                        chunkLen = data.charAt(pos);
                        break;
                    }
                    strings = table;
                    FILE_EXT = strings[2];
                    ID = strings[1];
                    break outer;
                default:
                    table[index++] = s;
                    if ((pos += chunkLen) < dataLen) {
                        chunkLen = data.charAt(pos);
                        continue outer;
                    }
                    data = "\u0005Ì£mÖ\u0003Á\u000bÚ½WÜ";
                    dataLen = "\u0005Ì£mÖ\u0003Á\u000bÚ½WÜ".length();
                    chunkLen = '\f';
                    pos = -1;
                    break;
                }
                pos++;
                chunk = data.substring(pos, pos + chunkLen);
                mode = 0;
            }
        }
    }
    
    @Override
    public String getSynthesisId() {
        return StateMachineViewPart.strings[3];
    }
    
    @Override
    public String getPartId() {
        return StateMachineViewPart.strings[1];
    }
    
    @Override
    public TweakingItem tweakingItem() {
        return TweakingItems.stateMachineView;
    }
}
